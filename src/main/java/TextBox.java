/*
 * Lays out a block of text inside a rectangle and draws it in one of several styles picked by a
 * byte code. The constructor wraps the text, or keeps it as is, then measures it and sets the
 * start position, the centering offsets and whether all of it already fits. For animated styles,
 * paint calls advance once per call, so the text moves one step per paint. Paged styles instead
 * move firstLine through turnPage, advanceOrRestart, scrollUp and scrollDown, and isFinished
 * reports when the last page or the end of a scroll is reached.
 */
import javax.microedition.lcdui.Graphics;

public final class TextBox {
   private int x;
   private int y;
   private String[] lines;
   /**
    * Counts paints after style 0 stops scrolling; once it passes 10 the box is marked finished.
    */
   private int tick = 0;
   private int visibleLines;
   /**
    * Index of the first line drawn by the paged styles; the page and scroll methods move it.
    */
   private int firstLine;
   private int left;
   private int top;
   private int width;
   private int height;
   private int textX;
   private int textY;
   private byte style;
   private boolean finished = false;
   /**
    * 1 when the text overflows and scrolls in from below, 0 when it is drawn in place; paint picks
    * its branch by this value.
    */
   private byte hasMore;

   /**
    * Style 3 keeps the text as one unwrapped line; every other style wraps it to width, reading it
    * first through ResourceReader when fromResource is set.
    */
   public TextBox(byte style, String text, int left, int top, int width, int height, boolean fromResource) {
      this.style = style;

      try {
         switch (style) {
            case 3:
               this.lines = new String[1];
               this.lines[0] = text;
               break;
            default:
               if(fromResource) {
                  this.lines = TextWrapper.wrapText(ResourceReader.readText(text), width);
               } else {
                  this.lines = TextWrapper.wrapText(text, width);
               }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      int maxWidth = 0;

      for (int i = 0; i < this.lines.length; i++) {
         if(maxWidth < GameView.font.stringWidth(this.lines[i])) {
            maxWidth = GameView.font.stringWidth(this.lines[i]);
         }
      }

      this.textX = (width - maxWidth) / 2;
      // Centers the whole block vertically, e.g. 3 lines of height 12 in height 50 give (50-36)/2
      // = 7.
      this.textY = (height - this.lines.length * GameView.fontHeight) / 2;
      // Counts only whole lines, e.g. 50/12 = 4, so a partial line at the bottom does not count as
      // visible.
      this.visibleLines = height / GameView.fontHeight;
      switch(this.style) {
      case 0:
         this.x = left;
         // If every line fits, the text rests at the top and is finished at once; otherwise it
         // starts halfway down and scrolls upward.
         if(this.visibleLines >= this.lines.length) {
            this.y = top;
            this.hasMore = 0;
            this.finished = true;
         } else {
            this.y = top + height / 2;
            this.hasMore = 1;
         }
         break;
      case 1:
         this.x = left;
         this.y = top;
         this.hasMore = 0;
         break;
      case 2:
         this.x = left;
         if(this.visibleLines >= this.lines.length) {
            this.y = top;
            this.hasMore = 0;
            this.finished = true;
         } else {
            // Starts just below the box so the text scrolls in from the bottom edge.
            this.y = top + height;
            this.hasMore = 1;
         }
         break;
      case 3:
         this.x = left + width / 2;
         // Centers the single line vertically and starts it at the horizontal middle, from where
         // advance moves it left.
         this.y = top + height / 2 - GameView.fontHeight / 2;
         break;
      case 4:
      case 5:
      case 6:
      case 7:
      case 9:
      case 10:
         // The paged styles center only the leftover space: the remainder of width over the
         // measured string's width, and of height over the line height, each halved.
         this.textX = width % GameView.font.stringWidth("\ufffd\ufffd") / 2;
         this.textY = height % GameView.fontHeight / 2;
         this.x = left;
         this.y = top;
         if(this.visibleLines >= this.lines.length) {
            this.finished = true;
         }
         break;
      case 8:
         // Replaces the wrapped lines with the raw text as a single line that advance slides
         // across.
         this.lines = new String[1];
         this.lines[0] = text;
         this.textX = 0;
         this.textY = height / 2 - GameView.fontHeight / 2;
         this.x = width - GameView.designWidth / 3;
         this.y = top;
         break;
      case 15:
         this.x = left;
         if(this.visibleLines >= this.lines.length) {
            this.y = top;
            this.hasMore = 0;
            this.finished = true;
         } else {
            this.y = top + height;
            this.hasMore = 1;
         }

         this.textY = height % GameView.fontHeight / 2;
         break;
      case 16:
         this.x = left;
         if(this.visibleLines >= this.lines.length) {
            this.y = top;
            this.hasMore = 0;
            this.finished = true;
         } else {
            this.y = top;
            this.hasMore = 0;
         }

         this.textY = height % GameView.fontHeight / 2;
      }

      // Kept because advance and paint measure movement and clipping against the box's own bounds.
      this.left = left;
      this.top = top;
      this.width = width;
      this.height = height;
   }

   /**
    * Moves the animated styles one step per call; it is reached only from paint, so speed follows
    * the paint rate.
    */
   private void advance() {
      switch(this.style) {
      case 0:
         // Scrolls up one pixel until the block's bottom reaches the middle visible line, e.g. top
         // 0, 4 visible lines of height 12: it stops once y plus the block height is at most 24.
         if(this.y + this.lines.length * GameView.fontHeight > this.top + this.visibleLines / 2 * GameView.fontHeight) {
            --this.y;
         } else {
            ++this.tick;
            if(this.tick > 10) {
               this.finished = true;
            }
         }
         break;
      case 2:
         // Scrolls up one pixel and jumps back below the box once the block plus one extra line
         // has passed the top, so the text loops.
         if(this.y + (this.lines.length + 1) * GameView.fontHeight > this.top) {
            --this.y;
         } else {
            this.y = this.top + this.height;
         }
         break;
      case 3:
         // The text moves left 3 pixels per step and restarts at the right edge once its full
         // width has passed the left edge.
         if(this.x + GameView.font.stringWidth(this.lines[0]) > this.left) {
            this.x -= 3;
         } else {
            this.x = this.left + this.width;
         }
         break;
      case 8:
         if(this.x + GameView.font.stringWidth(this.lines[0]) > this.left) {
            this.x -= 5;
         } else {
            this.x = this.left + this.width;
         }
         break;
      case 15:
         // Same loop as style 2, but 5 pixels per step.
         if(this.y + (this.lines.length + 1) * GameView.fontHeight > this.top) {
            this.y -= 5;
         } else {
            this.y = this.top + this.height;
         }
         break;
      case 16:
      }

   }

   public final boolean isFinished() {
      return this.finished;
   }

   public final void paint(Graphics g) {
      // The clip runs 18 pixels past the box, matching the 3-pixel gap plus 15-pixel width that
      // drawFrame is given for styles 7 and 16.
      g.setClip(this.left, this.top, this.width + 18, this.height);
      switch(this.style) {
      case 0:
         switch(this.hasMore) {
         case 0:
            for(int i = 0; i < this.lines.length; ++i) {
               Achievements.drawText(g, this.lines[i], this.x, this.y + i * GameView.fontHeight, 16766827, 0);
            }
            break;
         case 1:
            for(int i = 0; i < this.lines.length; ++i) {
               // Draws only lines that overlap the box; line i spans y+i*fontHeight to
               // y+(i+1)*fontHeight.
               if(this.y + (i + 1) * GameView.fontHeight > this.top && this.y + i * GameView.fontHeight < this.top + this.height) {
                  Achievements.drawText(g, this.lines[i], this.x + this.textX, this.y + i * GameView.fontHeight, 16766827, 0);
               }
            }

            this.advance();
         }

         // Ten one-pixel rows fade the edges: alpha goes 255, 230 … 30 down from the top and 0, 25
         // … 225 toward the bottom.
         if(this.hasMore == 1) {
            for(int i = 0; i < 10; ++i) {
               GameScreen.fillRectAlpha(g, this.left, this.top + i, this.width, 1, 255 - i * 25, 0);
               GameScreen.fillRectAlpha(g, this.left, this.top + this.height - 10 + i, this.width, 1, i * 25, 0);
            }
         }
         break;
      case 1:
         for(int i = 0; i < this.lines.length; ++i) {
            Achievements.drawText(g, this.lines[i], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight, 16766827, 0);
         }
         break;
      case 2:
         switch(this.hasMore) {
         case 0:
            for(int i = 0; i < this.lines.length; ++i) {
               Achievements.drawText(g, this.lines[i], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight, 16777215, 0);
            }
            break;
         case 1:
            for(int i = 0; i < this.lines.length; ++i) {
               Achievements.drawText(g, this.lines[i], this.x + this.textX, this.y + i * GameView.fontHeight, 16777215, 0);
            }

            this.advance();
         }
         break;
      case 3:
         // Four copies shifted one pixel each way, drawn under the main copy, outline the text.
         Achievements.drawText(g, this.lines[0], this.x - 1, this.y, 0, 0);
         Achievements.drawText(g, this.lines[0], this.x + 1, this.y, 0, 0);
         Achievements.drawText(g, this.lines[0], this.x, this.y - 1, 0, 0);
         Achievements.drawText(g, this.lines[0], this.x, this.y + 1, 0, 0);
         Achievements.drawText(g, this.lines[0], this.x, this.y, 16777215, 0);
         this.advance();
         break;
      case 10:
         g.setClip(this.left, this.top, this.width + 18, this.height);
      case 4:
      case 5:
      case 6:
         // Shows up to visibleLines lines from firstLine, skipping indexes past the end on the
         // last page.
         for(int i = 0; i < this.visibleLines; ++i) {
            if(i + this.firstLine < this.lines.length) {
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight, 0, 0);
            }
         }
         break;
      case 7:
         for(int i = 0; i < this.visibleLines; ++i) {
            if(i + this.firstLine < this.lines.length) {
               g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight, 0, 0);
            }
         }

         // drawFrame gets the total, visible and first line counts, so it can show where the page
         // sits in the text.
         GameScreen.drawFrame(g, this.x + this.width + 3, this.y, 15, this.height, this.lines.length, this.visibleLines, this.firstLine);
         break;
      case 8:
         this.advance();
         Achievements.drawText(g, this.lines[0], this.x, this.y, 16777215, 0);
         break;
      case 9:
         for(int i = 0; i < this.visibleLines; ++i) {
            if(i + this.firstLine < this.lines.length) {
               g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX - 1, this.y + this.textY + i * GameView.fontHeight, 0, 0);
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX + 1, this.y + this.textY + i * GameView.fontHeight, 0, 0);
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight - 1, 0, 0);
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight + 1, 0, 0);
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight, 16777215, 0);
            }
         }

         // When the text takes more than one page, the guide's button is drawn offset by the map
         // view and its animation frame is advanced.
         if(this.visibleLines < this.lines.length) {
            _Project.instance.canvas.game.guide.drawButton(g, GameView.designWidth / 2 - 8 + GameWorld.map.getViewX(), 185 + GameWorld.map.getViewY());
            _Project.instance.canvas.game.guide.advanceFrame();
         }
         break;
      case 15:
         switch(this.hasMore) {
         case 0:
            for(int i = 0; i < this.lines.length; ++i) {
               Achievements.drawText(g, this.lines[i], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight, 16777215, 0);
            }
            break;
         case 1:
            for(int i = 0; i < this.lines.length; ++i) {
               if(this.y + (i + 1) * GameView.fontHeight > this.top && this.y + i * GameView.fontHeight < this.top + this.height) {
                  Achievements.drawText(g, this.lines[i], this.x + this.textX, this.y + i * GameView.fontHeight, 16777215, 0);
               }
            }

            this.advance();
         }
         break;
      case 16:
         for(int i = 0; i < this.visibleLines; ++i) {
            if(i + this.firstLine < this.lines.length) {
               Achievements.drawText(g, this.lines[i + this.firstLine], this.x + this.textX, this.y + this.textY + i * GameView.fontHeight, 16777215, 0);
            }
         }

         g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
         GameScreen.drawFrame(g, this.x + this.width + 3, this.y, 15, this.height, this.lines.length, this.visibleLines, this.firstLine);
      }

      // Resets the clip to the whole design area so later drawing is not limited to this box.
      g.setClip(0, 0, GameView.designWidth, GameView.designHeight);
   }

   /**
    * Style 3 restarts its ticker from the center; style 9 returns to the first page and clears
    * finished.
    */
   public final void rewind() {
      switch(this.style) {
      case 3:
         this.x = this.left + this.width / 2;
         break;
      case 9:
         this.firstLine = 0;
         this.finished = false;
         break;
      default:
      }

   }

   /**
    * Returns false when it moved forward a page and true when there is nothing more, e.g. 10
    * lines, 4 visible: 0→4 returns false, 4→8 sets finished since 12 ≥ 10 and returns false, and
    * the next call returns true.
    */
   public final boolean turnPage() {
      if(!this.finished && this.firstLine + this.visibleLines < this.lines.length) {
         this.firstLine += this.visibleLines;
         if(this.firstLine + this.visibleLines >= this.lines.length) {
            this.finished = true;
         }

         return false;
      } else {
         return true;
      }
   }

   /**
    * Pages forward like turnPage, but a call made after finished wraps back to the first page.
    */
   public final void advanceOrRestart() {
      if(!this.finished) {
         if(this.firstLine + this.visibleLines < this.lines.length) {
            this.firstLine += this.visibleLines;
            if(this.firstLine + this.visibleLines >= this.lines.length) {
               this.finished = true;
            }
         }
      } else {
         this.firstLine = 0;
         this.finished = false;
      }

   }

   public final void scrollUp() {
      if(this.firstLine - 1 >= 0) {
         --this.firstLine;
      }

   }

   public final void scrollDown() {
      // firstLine stops at lines.length - visibleLines, e.g. 6 for 10 lines with 4 visible, so the
      // last screen ends on the last line; with fewer lines than visible it never moves.
      if(this.firstLine + 1 <= this.lines.length - this.visibleLines) {
         ++this.firstLine;
      }

   }

   /**
    * Empties each entry and then drops the array, so the box must not be painted, measured or
    * paged afterwards.
    */
   public final void clear() {
      for(int i = 0; i < this.lines.length; ++i) {
         this.lines[i] = null;
      }

      this.lines = null;
   }
}
