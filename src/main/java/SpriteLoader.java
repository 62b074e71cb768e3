/*
 * Loads one animated sprite: an image plus a binary description of clip rectangles, frames and
 * animations. setSprite maps an id to an image resource and a sprite file, and loads both only on
 * its first call after construction or reset; later calls just record the id. loadSprite parses
 * the file into clipRects, frameData and animationData, each made of int arrays with small headers
 * giving lengths and counts. reset drops the image and tables and zeroes the load counter, so the
 * next setSprite loads afresh.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class SpriteLoader
{
  /**
   * Number of setSprite calls since construction or the last reset; only while it is 0 does
   * setSprite load anything.
   */
  private int loadCount = 0;
  
  /**
   * Id from the latest setSprite call, which can differ from the id whose data is loaded once
   * loadCount is above zero.
   */
  int spriteId = 0;
  
  /**
   * One array per frame: [0] array length, [1] placed-clip count, [2] rectangle count, [3] point
   * count, [4..7] four header ints from the file, then four ints per placed clip, four per
   * rectangle and two per point.
   */
  int[][] frameData;
  
  /**
   * One array per animation: [0] array length, [1] entry count, [2] entry type, [3] one int from
   * the file, then the entries, two ints each for type 1 and one int each otherwise.
   */
  int[][] animationData;
  
  /**
   * Four ints per clip, as read from the file; stays null when flag bit 1 of the file header is
   * set.
   */
  int[][] clipRects;
  
  int frameCount;
  
  int animationCount;
  
  int clipCount;
  
  int frameIndex = 0;
  int animTick = 0;
  
  /**
   * Image that the loaded tables belong to; null after reset or when the id matches no case.
   */
  public Image spriteImage;
  
  boolean looping = true;
  /**
   * Set from flag bit 1; when true, the clip count is still read but the clip table is not.
   */
  private boolean skipClipRects;
  
  public final void reset()
  {
    // frameCount, animationCount and clipCount keep their old values here and are overwritten by
    // the next load.
    spriteImage = null;
    animationData = null;
    frameData = null;
    clipRects = null;
    loadCount = 0;
    spriteId = 0;
  }
  
  private void loadSprite(String spriteFilename)
  {
    DataInputStream inputStream = null;
    try
    {
      // The path is resolved as a class-path resource through the String class, so the absolute
      // "/sprite/..." names passed by setSprite are looked up from the root of the application's
      // resources.
      InputStream stream = "".getClass().getResourceAsStream(spriteFilename);
      
      // header magic "SPRX"
      if ((inputStream = new DataInputStream(stream)).readInt() != 1397772888) { throw new Exception("invalid SpriteX format\n");
      }
      
      // A one-byte version must equal 33; any mismatch throws, and the catch below turns that into
      // a printed trace with loading stopped.
      if (inputStream.readByte() != 33) { throw new Exception("version no matching\n");
      }
      
      int flags;
      
      // Bit 0 of the flags byte must be set or parsing stops. DataInputStream reads ints
      // big-endian, so every multi-byte field in the file is big-endian.
      if (((flags = inputStream.readByte()) & 0x1) != 1) { throw new Exception("byte sequence error\n");
      }
      
      this.skipClipRects = (flags & 0x2) != 0;
      

      // The clip count is always present, even when the rectangles themselves are skipped.
      this.clipCount = inputStream.readInt();
      
      if (!this.skipClipRects)
      {
        this.clipRects = new int[this.clipCount][4];
        
        for (int index = 0; index < this.clipCount; index++) {
          this.clipRects[index][0] = inputStream.readInt();
          this.clipRects[index][1] = inputStream.readInt();
          this.clipRects[index][2] = inputStream.readInt();
          this.clipRects[index][3] = inputStream.readInt();
        }
      }
      
      this.frameCount = inputStream.readInt();
      this.frameData = new int[this.frameCount][];
      
      for (int index = 0; index < this.frameCount; index++)
      {
        int placedClipCount = inputStream.readInt();
        int rectCount = inputStream.readInt();
        int pointCount = inputStream.readInt();
        

        // Worked example: 2 placed clips, 1 rectangle and 3 points give 8 + 8 + 4 + 6 = 26 ints.
        // Shifting left by 2 multiplies by 4, and shifting left by 1 multiplies by 2.
        int length = 8 + (placedClipCount << 2) + (rectCount << 2) + (pointCount << 1);
        
        this.frameData[index] = new int[length];
        
        this.frameData[index][0] = length;
        this.frameData[index][1] = placedClipCount;
        this.frameData[index][2] = rectCount;
        this.frameData[index][3] = pointCount;
        this.frameData[index][4] = inputStream.readInt();
        this.frameData[index][5] = inputStream.readInt();
        this.frameData[index][6] = inputStream.readInt();
        this.frameData[index][7] = inputStream.readInt();
        
        // offset walks past the eight-int header through the three sections in file order, so
        // these loops must stay in the same order as the counts read above.
        int offset = 8;
        for (int j = 0; j < placedClipCount; j++) {
          this.frameData[index][(offset + 0)] = inputStream.readInt();
          this.frameData[index][(offset + 1)] = inputStream.readInt();
          this.frameData[index][(offset + 2)] = inputStream.readInt();
          this.frameData[index][(offset + 3)] = inputStream.readInt();
          offset += 4;
        }
        for (int j = 0; j < rectCount; j++) {
          this.frameData[index][(offset + 0)] = inputStream.readInt();
          this.frameData[index][(offset + 1)] = inputStream.readInt();
          this.frameData[index][(offset + 2)] = inputStream.readInt();
          this.frameData[index][(offset + 3)] = inputStream.readInt();
          offset += 4;
        }
        for (int j = 0; j < pointCount; j++) {
          this.frameData[index][(offset + 0)] = inputStream.readInt();
          this.frameData[index][(offset + 1)] = inputStream.readInt();
          offset += 2;
        }
      }
      // Animations follow the last frame directly in the stream.
      this.animationCount = inputStream.readInt();
      this.animationData = new int[this.animationCount][];
      
      for (int index = 0; index < this.animationCount; index++)
      {
        int entryCount = inputStream.readInt();
        int offset;
        int entryType;
        // The entry type byte sets the entry width: type 1 means two ints per entry, any other
        // value one. For 5 entries that is 4 + 10 = 14 ints for type 1 and 4 + 5 = 9 otherwise.
        if ((entryType = inputStream.readByte()) == 1) {
          offset = 4 + (entryCount << 1);
        } else {
          offset = 4 + entryCount;
        }
        this.animationData[index] = new int[offset];
        this.animationData[index][0] = offset;
        this.animationData[index][1] = entryCount;
        this.animationData[index][2] = entryType;
        this.animationData[index][3] = inputStream.readInt();
        // offset is reused: it first held the array length and now restarts at 4, the first slot
        // after the header.
        offset = 4;
        int j;
        if (entryType == 1) {
          for (j = 0; j < entryCount; j++) {
            this.animationData[index][offset] = inputStream.readInt();
            this.animationData[index][(offset + 1)] = inputStream.readInt();
            offset += 2;
          }
        } else {
          for (j = 0; j < entryCount; j++) {
            this.animationData[index][offset] = inputStream.readInt();
            offset++;
          }
        }
      }
      


      // Reached only when every read succeeded; on any exception the stack trace is printed, the
      // method returns normally, and the tables keep whatever was filled in before the failure.
      stream.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  

  public final void setSprite(int id)
  {
    // The id is stored on every call, even when nothing is loaded.
    this.spriteId = id;
    // Loading happens only on the first call after construction or reset; to switch to a different
    // sprite, call reset first, otherwise the old image and tables stay in place.
    if (this.loadCount == 0)
    {
      // Requests garbage collection before the new image and tables are allocated.
      System.gc();
      
      // Each case pairs an image with a sprite file, and several ids share one file while
      // differing only in image: for example, 11, 12 and 13 all use the npc1 file, with 12 loading
      // the "c1" palette variant through loadPaletteImage. Ids without a case load nothing,
      // leaving spriteImage and the tables null.
      switch (id)
      {
      case 0: 
        this.spriteImage = GameScreen.loadImage("res_hero", "hero_body");
        loadSprite("/sprite/ani_r_hero.sprite");
        break;
      case 1: 
        this.spriteImage = GameScreen.loadImage("res_hero", "hero_skill1");
        loadSprite("/sprite/ani_r_hero_skill1.sprite");
        break;
      case 2: 
        this.spriteImage = GameScreen.loadImage("res_hero", "hero_skill2");
        loadSprite("/sprite/ani_r_hero_skill2.sprite");
        break;
      case 3: 
        this.spriteImage = GameScreen.loadImage("res_hero", "hero_skill3");
        loadSprite("/sprite/ani_r_hero_skill3.sprite");
        break;
      case 4: 
        this.spriteImage = GameScreen.loadImage("res_hero", "hero_eff");
        loadSprite("/sprite/ani_e_hero_eff.sprite");
        break;
      case 5: 
        this.spriteImage = GameScreen.loadImage("res_hero", "hero_eff2");
        loadSprite("/sprite/ani_e_hero_eff2.sprite");
        break;
      case 6: 
        this.spriteImage = GameScreen.loadImage("res_hero", "eff_ring1");
        loadSprite("/sprite/ani_e_eff_ring1.sprite");
        break;
      case 11: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_npc1");
        loadSprite("/sprite/ani_r_npc1.sprite");
        break;
      case 12: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_npc1","c1");
        loadSprite("/sprite/ani_r_npc1.sprite");
        break;
      case 13: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_npc1");
        loadSprite("/sprite/ani_r_npc1.sprite");
        break;
      case 14: 
        this.spriteImage = GameScreen.loadImage("res_role_boss", "role_boss2");
        loadSprite("/sprite/ani_r_boss2.sprite");
        break;
      case 15: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_rascal");
        loadSprite("/sprite/ani_r_rascal.sprite");
        break;
      case 16: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_rascal","c1");
        loadSprite("/sprite/ani_r_rascal.sprite");
        break;
      case 17: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_rascal");
        loadSprite("/sprite/ani_r_rascal.sprite");
        break;
      case 18: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer1");
        loadSprite("/sprite/ani_r_killer1.sprite");
        break;
      case 19: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer2");
        loadSprite("/sprite/ani_r_killer2.sprite");
        break;
      case 20: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer3");
        loadSprite("/sprite/ani_r_killer3.sprite");
        break;
      case 21: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer4");
        loadSprite("/sprite/ani_r_killer4.sprite");
        break;
      case 22: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer5");
        loadSprite("/sprite/ani_r_killer5.sprite");
        break;
      case 23: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer6");
        loadSprite("/sprite/ani_r_killer6.sprite");
        break;
      case 24: 
        this.spriteImage = GameScreen.loadImage("res_role_boss", "role_boss1");
        loadSprite("/sprite/ani_r_boss1.sprite");
        break;
      case 25: 
        this.spriteImage = GameScreen.loadImage("res_role_boss", "role_boss3");
        loadSprite("/sprite/ani_r_boss3.sprite");
        break;
      case 28: 
        this.spriteImage = GameScreen.loadImage("res_role_boss", "eff_boss3_skill1");
        loadSprite("/sprite/ani_e_boss3_skill1.sprite");
        break;
      case 29: 
        this.spriteImage = GameScreen.loadImage("res_role_boss", "eff_boss3_skill2");
        loadSprite("/sprite/ani_e_boss3_skill2.sprite");
        break;
      case 31: 
        this.spriteImage = GameScreen.loadImage("res_map_cunzhuang", "npc_shanwanying");
        loadSprite("/sprite/ani_r_shanwanying.sprite");
        break;
      case 32: 
        this.spriteImage = GameScreen.loadImage("res_map_cunzhuang", "npc_cunzhang");
        loadSprite("/sprite/ani_r_cunzhang.sprite");
        break;
      case 33: 
        this.spriteImage = GameScreen.loadImage("res_map_cunzhuang", "npc_daifu");
        loadSprite("/sprite/ani_r_daifu.sprite");
        break;
      case 34: 
        this.spriteImage = GameScreen.loadImage("res_map_cunzhuang", "npc_liushen");
        loadSprite("/sprite/ani_r_liushen.sprite");
        break;
      case 35: 
        this.spriteImage = GameScreen.loadImage("res_map_cunzhuang", "npc_duck");
        loadSprite("/sprite/ani_n_duck.sprite");
        break;
      case 36: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "eff_dart");
        loadSprite("/sprite/ani_e_eff_dart.sprite");
        break;
      case 37: 
        this.spriteImage = GameScreen.loadImage("res_ui", "e_money");
        loadSprite("/sprite/ani_e_money.sprite");
        break;
      case 38: 
        this.spriteImage = GameScreen.loadImage("res_trap", "e_trap1");
        loadSprite("/sprite/ani_e_trap1.sprite");
        break;
      case 39: 
        this.spriteImage = GameScreen.loadImage("res_role_boss", "eff_skill");
        loadSprite("/sprite/ani_e_eff_skill.sprite");
        break;
      case 40: 
        this.spriteImage = GameScreen.loadImage("res_role_boss", "eff_boss2_sword");
        loadSprite("/sprite/ani_e_boss2_sword.sprite");
        break;
      case 42: 
        this.spriteImage = GameScreen.loadImage("res_map_cunzhuang", "map_grass1");
        loadSprite("/sprite/ani_e_map_grass1.sprite");
        break;
      case 43: 
        this.spriteImage = GameScreen.loadImage("res_effect", "eff_uplevel");
        loadSprite("/sprite/ani_e_eff_uplevel.sprite");
        break;
      case 45: 
        this.spriteImage = GameScreen.loadImage("res_effect", "eff_useitem");
        loadSprite("/sprite/ani_e_eff_useitem.sprite");
        break;
      case 46: 
        this.spriteImage = GameScreen.loadImage("res_ui", "eff_pickitem");
        loadSprite("/sprite/ani_e_eff_pickitem.sprite");
        break;
      case 47: 
        this.spriteImage = GameScreen.loadImage("res_effect", "eff_death");
        loadSprite("/sprite/ani_e_eff_death.sprite");
        break;
      case 48: 
        this.spriteImage = GameScreen.loadImage("res_ui", "eff_point_orange");
        // Ids 48 and 49 load different images but use the same animation file.
        loadSprite("/sprite/ani_e_point_blue.sprite");
        break;
      case 49: 
        this.spriteImage = GameScreen.loadImage("res_ui", "eff_point_purple");
        loadSprite("/sprite/ani_e_point_blue.sprite");
        break;
      case 50: 
        this.spriteImage = GameScreen.loadImage("res_effect", "eff_attack");
        loadSprite("/sprite/ani_e_eff_attack.sprite");
        break;
      case 51: 
        this.spriteImage = GameScreen.loadImage("res_trap", "role_jiguan1");
        loadSprite("/sprite/ani_r_jiguan1.sprite");
        break;
      case 52: 
        this.spriteImage = GameScreen.loadImage("res_trap", "role_jiguan2");
        loadSprite("/sprite/ani_r_jiguan2.sprite");
        break;
      case 53: 
        this.spriteImage = GameScreen.loadImage("res_trap", "role_jiguan3");
        loadSprite("/sprite/ani_r_jiguan3.sprite");
        break;
      case 54: 
        this.spriteImage = GameScreen.loadImage("res_trap", "role_jiguan4");
        loadSprite("/sprite/ani_r_jiguan4.sprite");
        break;
      case 55: 
        this.spriteImage = GameScreen.loadImage("res_trap", "role_jiguan5");
        loadSprite("/sprite/ani_r_jiguan5.sprite");
        break;
      
      case 57: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_killer1","c1");
        loadSprite("/sprite/ani_r_killer1.sprite");
        break;
      case 58: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer1");
        loadSprite("/sprite/ani_r_killer1.sprite");
        break;
      case 59: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_killer2","c1");
        loadSprite("/sprite/ani_r_killer2.sprite");
        break;
      case 60: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer2");
        loadSprite("/sprite/ani_r_killer2.sprite");
        break;
      case 61: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_killer3","c1");
        loadSprite("/sprite/ani_r_killer3.sprite");
        break;
      case 62: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer3");
        loadSprite("/sprite/ani_r_killer3.sprite");
        break;
      case 63: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_killer4","c1");
        loadSprite("/sprite/ani_r_killer4.sprite");
        break;
      case 64: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer4");
        loadSprite("/sprite/ani_r_killer4.sprite");
        break;
      case 65: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_killer5","c1");
        loadSprite("/sprite/ani_r_killer5.sprite");
        break;
      case 66: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer5");
        loadSprite("/sprite/ani_r_killer5.sprite");
        break;
      case 67: 
        this.spriteImage = _Project.instance.canvas.game.loadPaletteImage("res_role_npc", "role_killer6","c1");
        loadSprite("/sprite/ani_r_killer6.sprite");
        break;
      case 68: 
        this.spriteImage = GameScreen.loadImage("res_role_npc", "role_killer6");
        loadSprite("/sprite/ani_r_killer6.sprite");
        break;
      case 69: 
        // This is the only id whose image comes from GameUtil.loadImage with a single name, rather
        // than from a resource group and a name.
        this.spriteImage = GameUtil.loadImage("map_flag");
        loadSprite("/sprite/ani_e_flag.sprite");
        break;
      }
    }
    // The counter grows on every call, including calls with unknown ids, so no later call reloads
    // until reset sets it back to 0.
    this.loadCount += 1;
  }
}
