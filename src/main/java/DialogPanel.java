/*
 * Shows a scripted conversation as a sequence of entries, each pairing a portrait code with a
 * paged text box. The constructor cuts one numbered block out of a text resource, parses it into
 * per-entry portrait codes and TextBox objects, and loads each needed head image once. paint draws
 * the current entry's frame, text, step indicator and portrait, while handleKey pages through the
 * text and advances entries. After the last entry, handleKey releases the images and text boxes,
 * hands control back to the world and quest objects, then branches on GameScreen.musicTrack.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DialogPanel
{
  private int entryCount;
  private String countText;
  /**
   * One code per entry: 0 shows the hero head on the left, 5 draws a fixed text label instead of
   * an image, and 1 to 4 and 6 to 8 select one of the head images below.
   */
  private byte[] portraitTypes;
  private String portraitText;
  private String[] texts;
  private TextBox[] textBoxes;
  private String source;
  private int currentIndex;
  private GameScreen game;
  private Image headCunzhang;
  private Image headDaifu;
  private Image headShanwanying;
  private Image headLiushen;
  private Image headBoss1;
  private Image headBoss2;
  private Image headBoss3;
  
  public DialogPanel(GameScreen screen, String resourceName, int index)
  {
    this.game = screen;
    try
    {
      // Keeps only the text between the markers "[index]" and "[/index]", so one resource can hold
      // many dialogues selected by number.
      this.source = GameUtil.substringBetween(ResourceReader.readText(resourceName), new StringBuffer("[").append(index).append("]").toString(), new StringBuffer("[/").append(index).append("]").toString(), 0);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Segments split by '|': entry count, one portrait type per entry, then one text per entry; '&' is skipped.
    int segment = 0;
    // Worked example: "2|0|3|Hi|Bye|" gives entryCount 2, portraitEnd 2 and textEnd 4; segments 1
    // and 2 yield portrait codes 0 and 3, and segments 3 and 4 become TextBoxes for "Hi" and
    // "Bye". A segment is committed only when its closing '|' is reached, so characters after the
    // last '|' are ignored.
    int portraitEnd = 0;
    int textEnd = 0;
    this.countText = "";
    this.portraitText = "";
    for (int pos = 0; pos < this.source.length(); pos++) {
      if (this.source.substring(pos, pos + 1).equals("|"))
      {
        switch (segment)
        {
        case 0: 
          this.entryCount = Integer.parseInt(this.countText);
          this.portraitTypes = new byte[this.entryCount];
          this.texts = new String[this.entryCount];
          for (int n = 0; n < this.texts.length; n++) {
            this.texts[n] = "";
          }
          this.textBoxes = new TextBox[this.entryCount];
          portraitEnd = this.entryCount;
          textEnd = this.entryCount + portraitEnd;
        }
        
        if ((segment > 0) && (segment <= portraitEnd))
        {
          this.portraitTypes[(segment - 1)] = ((byte)Integer.parseInt(this.portraitText));
          this.portraitText = "";
        }
        if ((segment > portraitEnd) && (segment <= textEnd))
        {
          // The text box gets fixed geometry (x 5, y 195, 307 by 37) and the collected text; the
          // buffer slot is then nulled because the TextBox now holds the text.
          this.textBoxes[(segment - 1 - portraitEnd)] = new TextBox((byte)4, this.texts[(segment - 1 - portraitEnd)], 5, 195, 307, 37, false);
          this.texts[(segment - 1 - portraitEnd)] = null;
        }
        segment++;
      } else if (!this.source.substring(pos, pos + 1).equals("&"))
      {
        switch (segment)
        {
        case 0: 
          this.countText = new StringBuffer(String.valueOf(this.countText)).append(this.source.substring(pos, pos + 1)).toString();
        }
        if ((segment > 0) && (segment <= portraitEnd))
        {
          this.portraitText = new StringBuffer(String.valueOf(this.portraitText)).append(this.source.substring(pos, pos + 1)).toString();
        }
        if ((segment > portraitEnd) && (segment <= textEnd))
        {
          this.texts[(segment - 1 - portraitEnd)] = new StringBuffer(String.valueOf(this.texts[(segment - 1 - portraitEnd)])).append(this.source.substring(pos, pos + 1)).toString();
        }
      }
    }
    System.gc();
    // Each head image is loaded at most once, however many entries use it; codes 0 and 5 need no
    // image here, and any other code loads nothing.
    for (int i = 0; i < this.portraitTypes.length; i++) {
      switch (this.portraitTypes[i])
      {
      case 1: 
        if (this.headShanwanying == null) {
          this.headShanwanying = GameScreen.loadImage("res_head", "head_shanwanying");
        }
        break;
      case 2: 
        if (this.headCunzhang == null) {
          this.headCunzhang = GameScreen.loadImage("res_head", "head_cunzhang");
        }
        break;
      case 3: 
        if (this.headDaifu == null) {
          this.headDaifu = GameScreen.loadImage("res_head", "head_daifu");
        }
        break;
      case 4: 
        if (this.headLiushen == null) {
          this.headLiushen = GameScreen.loadImage("res_head", "head_liushen");
        }
        break;
      case 6: 
        if (this.headBoss2 == null) {
          this.headBoss2 = GameScreen.loadImage("res_head", "head_boss2");
        }
        break;
      case 7: 
        if (this.headBoss1 == null) {
          this.headBoss1 = GameScreen.loadImage("res_head", "head_boss1");
        }
        break;
      case 8: 
        if (this.headBoss3 == null) {
          this.headBoss3 = GameScreen.loadImage("res_head", "head_boss3");
        }
        break;
      }
    }
    this.currentIndex = 0;
    this.source = null;
    this.texts = null;
    this.countText = null;
  }
  
  public final void paint(Graphics g)
  {
    // A 50-pixel band across the bottom of the design area holds the text; portraits sit above it
    // with their bottom edge at y 190.
    this.game.drawRoundedFrame(g, 0, GameView.designHeight - 50, GameView.designWidth, 50, true, 16314584);
    this.textBoxes[this.currentIndex].paint(g);
    // The step indicator sits 20 pixels above the band at designWidth / 2 - 10, with both
    // coordinates shifted by the map's x and y.
    _Project.instance.canvas.game.guide.paintStep(g, 10, GameView.designWidth / 2 - 10 + GameWorld.map.getX(), GameView.designHeight - 50 - 20 + GameWorld.map.getY());
    switch (this.portraitTypes[this.currentIndex])
    {
    case 0: 
      // Code 0 is the only left-aligned portrait; every other head is right-aligned against
      // designWidth. A 60-pixel-tall head, for example, is drawn at y 130.
      Achievements.drawImage(g, GameScreen.heroHead, 0, 190 - GameScreen.heroHead.getHeight());
      break;
    case 1: 
      Achievements.drawImage(g, this.headShanwanying, GameView.designWidth - this.headShanwanying.getWidth(), 190 - this.headShanwanying.getHeight());
      break;
    case 2: 
      Achievements.drawImage(g, this.headCunzhang, GameView.designWidth - this.headCunzhang.getWidth(), 190 - this.headCunzhang.getHeight());
      break;
    case 3: 
      Achievements.drawImage(g, this.headDaifu, GameView.designWidth - this.headDaifu.getWidth(), 190 - this.headDaifu.getHeight());
      break;
    case 4: 
      Achievements.drawImage(g, this.headLiushen, GameView.designWidth - this.headLiushen.getWidth(), 190 - this.headLiushen.getHeight());
      break;
    case 5: 
      Achievements.drawText(g, "Thịt vịt", GameView.designWidth, 190 - GameView.fontHeight - 3, 16777215, 24);
      break;
    case 6: 
      Achievements.drawImage(g, this.headBoss2, GameView.designWidth - this.headBoss2.getWidth(), 190 - this.headBoss2.getHeight());
      break;
    case 7: 
      Achievements.drawImage(g, this.headBoss1, GameView.designWidth - this.headBoss1.getWidth(), 190 - this.headBoss1.getHeight());
      break;
    case 8: 
      Achievements.drawImage(g, this.headBoss3, GameView.designWidth - this.headBoss3.getWidth(), 190 - this.headBoss3.getHeight());
    }
  }
  
  public final void handleKey(int keyCode)
  {
    switch (keyCode)
    {
    case -5: 
    case 103: 
      // Only keys -5 and 103 act; when turnPage returns true, the dialogue moves to the next entry
      // or, after the last one, closes.
      if (this.textBoxes[this.currentIndex].turnPage())
      {
        if (this.currentIndex + 1 < this.entryCount)
        {
          this.currentIndex += 1;
          return;
        }
        // Closing: the head images and text boxes are released so they can be collected, and
        // textBoxes is null afterwards, so this panel cannot be painted again.
        this.headShanwanying = null;
        this.headCunzhang = null;
        this.headDaifu = null;
        this.headLiushen = null;
        this.headBoss1 = null;
        this.headBoss2 = null;
        this.headBoss3 = null;
        for (int i = 0; i < this.entryCount; i++) {
          this.textBoxes[i].clear();
        }
        this.textBoxes = null;
        
        _Project.instance.canvas.game.world.setMode((byte)31);
        if (_Project.instance.canvas.game.quest.isFinished())
        {
          _Project.instance.canvas.game.quest.ready = false;
          _Project.instance.canvas.game.quest.paused = true;
          _Project.instance.canvas.game.quest.openReward();
        }
        System.gc();
        // The follow-up depends on GameScreen.musicTrack: values 0 to 3 pass the same value to
        // setCategories, 5 calls cutscene.advance, 6 opens the quest log, 7 opens the reward, and
        // these last three set mode 31 again; any other value does nothing more.
        switch (GameScreen.musicTrack)
        {
        case 0: 
          this.game.setCategories((byte)0);
          break;
        case 1: 
          this.game.setCategories((byte)1);
          break;
        case 2: 
          this.game.setCategories((byte)2);
          break;
        case 3: 
          this.game.setCategories((byte)3);
          break;
        case 5: 
          this.game.cutscene.advance();
          this.game.world.setMode((byte)31);
          break;
        case 6: 
          this.game.quest.openLog();
          this.game.world.setMode((byte)31);
          break;
        case 7: 
          this.game.quest.openReward();
          this.game.world.setMode((byte)31);
          break;
        default: 
          break;
        }
      }
      break;
    }
  }
}
