/*
 * Draws one frame of whichever screen GameWorld.mode selects, and moves that screen's counters
 * forward as it draws, so render must run exactly once per frame. Title, menu, settings, loading,
 * board and ending screens are mostly fixed layouts built from the Achievements static helpers,
 * sized to GameView's design width and height. The intro (mode 3) is a frame-driven state machine:
 * hp holds the phase, mp counts frames within a phase and exp drives scroll offsets. After the
 * mode's own drawing, hints and a timed "saved" banner are drawn on top. An active transition is
 * then painted and stepped: it covers the screen, holds for fadeDuration frames, releases the
 * outgoing screen's resources, calls loadStage(fadeStyle), then uncovers and clears active.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the images, text boxes and counters for every screen it draws; apart from a few fields,
 * the shown code only reads the objects it references.
 */
public final class GameScreen {
    /**
     * While true, render draws the pause message and returns at once, so no intro counter, hint,
     * saved banner or transition advances during the pause.
     */
    public boolean inSubState;
    public static byte mode;
    public GameWorld player;
    public Quest board;
    public GuideOverlay effects2;
    public Cutscene overlay; 
    public Achievements painter;
    public ItemMenu hud;
    private static ResourceReader resources;  
    public TreasureMenu battle;
    private TextBox[][] cells;
    private DialogPanel effects;
    public ParticleSystem bossLayerB;
    public ParticleSystem bottomLayer;

    /**
     * True while a screen transition runs; render paints and steps it each frame, and the loading
     * screen (mode 30) calls initScene only after this has gone back to false.
     */
    public boolean active;
    /**
     * Selects the covering half of a transition, which ends with a stage load; once false, the
     * transition only runs out fadeLength frames and then clears active.
     */
    private boolean fadeIn;
    /**
     * Frames elapsed in the current transition half, incremented once at the end of every rendered
     * frame while active and reset to 0 when the stage switches.
     */
    private int fadeStep;
    /**
     * Extra frames the covered screen is held after the covering half completes; counted down one
     * per frame, and the stage switch happens only when it reaches 0.
     */
    private int fadeDuration;
    /**
     * Number of steps in each half of a transition, also used to size each step against the design
     * width.
     */
    private int fadeLength;
    /**
     * Stage id handed to loadStage when the covering half of a transition completes.
     */
    private byte	fadeStyle;
    /**
     * Values 1 and 2 both paint the transition through drawFade; any other value paints nothing,
     * but the transition still counts its steps.
     */
    private byte fadeMode;
    /**
     * Frame counter behind the blinking skip label on the intro and ending screens; it only grows.
     */
    private int blinkTick;
    /**
     * In mode 3 this is the intro phase, 0 to 19; phase 19 raises it to 20, which matches no phase
     * and draws only the black fill and prompts.
     */
    private int hp;
    /**
     * In mode 3, the frame count inside the current intro phase; every fade phase runs it from 0
     * to 4.
     */
    private int mp;
    /**
     * In mode 3, the scroll position of the current intro picture; some phase changes reset it to
     * 0 and others carry it over.
     */
    private int exp;

    private Image introImage1;
    private Image cloudImage;
     private Image introImage3;
    private Image introImage4;
      private Image gateImage;
      private Image doorImage;
      private TextBox attackEffect; 
      private TextBox defenseEffect; 
      private TextBox hitEffect;
      private TextBox healEffect; 
      private TextBox auraEffect; 

       private TextBox introSprite6; 
        private TextBox burstEffect; 
	
      private Image endingImage;
      private TextBox endingSprite;
      private Image saveText;
    private  Image fireImage;

    private Image loadingImage;
    private String loadingText;
    private Image keyImage;
    private Image scrollImage;
    private Image boardImage;
    /**
     * Selected row on the mode 33 key image, whose height is treated as seven equal rows; it also
     * nudges the scroll marker down by one pixel per row.
     */
    private int menuIndex;


    private Image hudBarLeft;

     private Image bannerImage2;
    private TextBox aboutInfo;
    private TextBox helpInfo;
    private boolean autoMode=false;
    public boolean needsRedraw2=true;
    private boolean hintsOn=true;
    private boolean musicOn=true;
    /**
     * Index of the highlighted line on the settings screen, 0 to 3; the matching line gets the
     * second color.
     */
    private byte optionIndex;
    /**
     * Frames spent on the mode 51 screen; the exit check starts after 30.
     */
    private int baseY;
    private Image eventBack;
    /**
     * Frames left to show the "saved" banner; render decrements it by one each frame the banner is
     * drawn.
     */
    private int savedNoticeTicks;
    /**
     * Scrollable text box shown in mode 11; the up and down actions scroll it.
     */
    private TextBox cursor;
        /**
         * Off-screen 176x208 surface for the mode 11 panel; the panel is composed here and then
         * copied to the screen in a single draw.
         */
        private Image boardBuffer = Image.createImage(176, 208);
     public Image arrowImage;

    /**
     * Paints the frame into g and advances the counters of the screen being shown, so calling it
     * twice in one frame would run animations and countdowns at double speed.
     */
    public final void render(Graphics g) {
        int x = 0;
        int y = 0;

        // Clears the full physical screen, not just the design area, so any border left outside
        // the design area stays black.
        g.setColor(0);
        g.fillRect(0, 0, GameView.width, GameView.height);

        // --- SPECIAL SUBSTATE ---
        if (this.inSubState) {
            // The pause screen shows only this centred line ("Paused, press key 5 to continue")
            // and returns before any other drawing or state change.
            String Font = "Tạm dừng, ấn phím 5 để tiếp tục";
            x = GameView.designWidth / 2;
            y = GameView.designHeight / 2 - GameView.fontHeight / 2;
            Achievements.drawText(g, Font, x, y, 16759296, 17);
            return;
        }

        // --- GAME STATE ---
        switch (GameWorld.mode) {
            // Title screen: the banner is centred horizontally and sits with its bottom edge on
            // the vertical midpoint.
            case 1: {
                int midX = GameView.designWidth / 2;
                int midY = GameView.designHeight / 2;
                Image banner = this.bannerImage2;
                x = midX - this.bannerImage2.getWidth() / 2;
                y = midY - this.bannerImage2.getHeight();
                Achievements.drawImage2(g, banner, x, y);

                // Splits hudBarLeft into two 37x19 pieces: source x 0 goes in the bottom-left
                // corner and source x 37 in the bottom-right corner, so the image must be at least
                // 74 pixels wide.
                y = GameView.designHeight - 19;
                int midW = 37;
                Achievements.drawImageRegion(g, this.hudBarLeft, 0, y, 0, 0, midW, 19);
                Achievements.drawImageRegion(g, this.hudBarLeft, GameView.designWidth - midW, y, midW, 0, midW, 19);
                break;
            }

            case 2: {
                this.drawMainMenu(g);
                break;
            }

            case 3: {
                // Intro sequence. Each phase draws its picture and effect, then moves the
                // counters; fade phases last five frames (mp 0 to 4) and then jump to the next
                // phase.
                Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
                switch (this.hp) {
                    case 0: {
                        this.attackEffect.paint(g);
                        // Fade-in overlay level, 255 - 63*mp: 255 at mp 0, 192, 129, 66, and 3 at
                        // mp 4. The same formula is used by every phase that fades in.
                        x = 255 - 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        // The level for mp 4 is drawn before this check, so the phase switch
                        // happens on the frame after the last overlay step.
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.hp = 1;
                        } else {
                            this.mp++;
                            this.exp++;
                        }
                        break;
                    }
                    case 1: {
                        // Phase 1 only repaints the effect and never advances hp here, so the
                        // sequence waits at this phase until hp is changed from outside render.
                        this.attackEffect.paint(g);
                        break;
                    }
                    case 2: {
                        this.attackEffect.paint(g);
                        // Fade-out overlay level, 63*mp: 0, 63, 126, 189, then 252 on the last
                        // frame before the jump to phase 3 with exp reset.
                        x = 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.exp = 0;
                            this.hp = 3;
                        } else {
                            this.mp++;
                        }
                        break;
                    }
                    case 3: {
                        // Phase 3 uses fixed overlay steps instead of the formula: mp 0 to 4 draw
                        // nothing past the black fill, mp 5, 6 and 7 draw the picture under
                        // overlay levels 189, 126 and 63, and from mp 8 on the picture is drawn
                        // with no overlay.
                        switch (this.mp) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                                break;
                            case 5: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                // The picture sits with its bottom 140 pixels above the screen
                                // bottom and moves down half a pixel per frame of exp; the cap of
                                // 100 on exp limits this to 50 pixels.
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.exp / 2;
                                Achievements.drawImage2(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                x = 189;
                                fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                                break;
                            }
                            case 6: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.exp / 2;
                                Achievements.drawImage2(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                x = 126;
                                fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                                break;
                            }
                            case 7: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.exp / 2;
                                Achievements.drawImage2(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                x = 63;
                                fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                                break;
                            }
                            default: {
                                Image boardImg = this.introImage1;
                                x = 0;
                                y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.exp / 2;
                                Achievements.drawImage2(g, boardImg, x, y);
                                this.drawTopBand(g, 20);
                                this.drawBottomBand(g, 135);
                                this.defenseEffect.paint(g);
                                break;
                            }
                        }
                        // Phase 3 never changes hp itself; mp keeps growing without limit, while
                        // exp stops at 100 so the scroll stays fixed once the cap is reached.
                        this.mp++;
                        this.exp++;
                        if (this.exp > 100) {
                            this.exp = 100;
                        }
                        break;
                    }
                    case 4: {
                        Image boardImg = this.introImage1;
                        x = 0;
                        y = GameView.designHeight - 140 - this.introImage1.getHeight() + this.exp / 2;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.defenseEffect.paint(g);

                        // Phase 4 fades out the phase 3 picture over mp 0 to 4, using the same exp
                        // so the picture holds its scrolled position.
                        x = 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            // mp is set to -1 because the increment below runs on this frame too,
                            // so phase 5 starts at mp 0.
                            this.mp = -1;
                            this.exp = 0;
                            this.hp = 5;
                        }
                        this.mp++;
                        break;
                    }
                    case 5: {
                        Image boardImg = this.cloudImage;
                        // The cloud picture starts at x -8 and slides left two pixels per frame of
                        // exp; it keeps moving during the five-frame fade-in.
                        x = -8 - (this.exp << 1);
                        y = 30;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.hitEffect.paint(g);
                        x = 255 - 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.hp = 6;
                        } else {
                            this.mp++;
                            this.exp++;
                        }
                        break;
                    }
                    case 6: {
                        Image boardImg = this.cloudImage;
                        x = -8 - (this.exp << 1);
                        y = 30;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.hitEffect.paint(g);

                        // Phase 6 scrolls until exp reaches 52, which puts the picture at x = -8 -
                        // 104 = -112. It does not advance hp; that is left to code outside render.
                        if (this.exp < 52) {
                            this.exp++;
                            this.mp++;
                        }
                        break;
                    }
                    case 7: {
                        Image boardImg = this.cloudImage;
                        x = -8 - (this.exp << 1);
                        y = 30;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.hitEffect.paint(g);
                        x = 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.exp = 0;
                            this.hp = 8;
                        } else if (this.mp < 4) {
                            this.mp++;
                        }
                        break;
                    }
                    case 8: {
                        Image boardImg = this.introImage3;
                        x = 0;
                        y = 20;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.healEffect.paint(g);
                        // Phases 8 to 10 show introImage3 fixed at (0, 20) with healEffect painted
                        // over it.
                        x = 255 - 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.hp = 9;
                        } else {
                            this.mp++;
                            this.exp++;
                        }
                        break;
                    }
                    case 9: {
                        Image boardImg = this.introImage3;
                        x = 0;
                        y = 20;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.healEffect.paint(g);
                        // mp counts up to a cap of 10. Counting stops only once healEffect reports
                        // finished and mp is already 10; until then exp keeps rising each frame.
                        if (!this.healEffect.isFinished() || this.mp != 10) {
                            this.mp++;
                            if (this.mp > 10) {
                                this.mp = 10;
                            }
                            this.exp++;
                        }
                        break;
                    }
                    case 10: {
                        Image boardImg = this.introImage3;
                        x = 0;
                        y = 20;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.healEffect.paint(g);
                        x = 63 * this.mp;
                        // The only fade-out that passes the value 16777215 as the last argument
                        // instead of 0; phase 11 fades in with the same argument.
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 16777215);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.exp = 0;
                            this.hp = 11;
                            this.exp = 0;
                        } else {
                            this.mp++;
                            this.exp++;
                        }
                        break;
                    }
                    case 11: {
                        Image boardImg = this.introImage4;
                        x = 0;
                        // exp % 2 alternates the picture between y 30 and y 31 every frame, giving
                        // a one-pixel shake for all of phases 11 to 13.
                        y = 30 + this.exp % 2;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.auraEffect.paint(g);
                        x = 255 - 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 16777215);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.hp = 12;
                        } else {
                            this.mp++;
                            this.exp++;
                        }
                        break;
                    }
                    case 12: {
                        Image boardImg = this.introImage4;
                        x = 0;
                        y = 30 + this.exp % 2;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.auraEffect.paint(g);
                        // Phase 12 counts mp from 0 until the guard fails at mp 11 and then holds;
                        // it does not advance hp here.
                        if (this.mp <= 10) {
                            this.exp++;
                            this.mp++;
                        }
                        break;
                    }
                    case 13: {
                        Image boardImg = this.introImage4;
                        x = 0;
                        y = 30 + this.exp % 2;
                        Achievements.drawImage2(g, boardImg, x, y);
                        this.drawTopBand(g, 30);
                        this.drawBottomBand(g, 145);
                        this.auraEffect.paint(g);
                        x = 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.exp = 0;
                            this.hp = 14;
                        } else {
                            this.exp++;
                            this.mp++;
                        }
                        break;
                    }
                    case 14: {
                        Image img = this.gateImage;
                        x = GameView.designWidth / 2 - this.gateImage.getWidth() / 2;
                        // The gate picture is centred horizontally and rises one pixel per frame
                        // of exp, starting from y 20.
                        y = 20 - this.exp;
                        Achievements.drawImage2(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.introSprite6.paint(g);
                        // The fade-in increments exp alongside mp, so phase 15 starts with the
                        // gate already raised four pixels.
                        x = 255 - 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.hp = 15;
                        } else {
                            this.exp++;
                            this.mp++;
                        }
                        break;
                    }
                    case 15: {
                        Image img = this.gateImage;
                        x = GameView.designWidth / 2 - this.gateImage.getWidth() / 2;
                        y = 20 - this.exp;
                        Achievements.drawImage2(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.introSprite6.paint(g);
                        // exp is capped at 70, so the gate stops at y 20 - 70 = -50. Once
                        // introSprite6 has finished and exp is 70, both counters stay still until
                        // hp is changed from outside render.
                        if (!this.introSprite6.isFinished() || this.exp != 70) {
                            if (this.exp + 1 > 70) {
                            } else {
                                this.exp++;
                                this.mp++;
                            }
                        }
                        break;
                    }
                    case 16: {
                        Image img = this.gateImage;
                        x = GameView.designWidth / 2 - this.gateImage.getWidth() / 2;
                        y = 20 - this.exp;
                        Achievements.drawImage2(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.introSprite6.paint(g);
                        x = 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.exp = 0;
                            this.hp = 17;
                        } else {
                            this.mp++;
                        }
                        break;
                    }
                    case 17: {
                        // Phase 17 starts with exp at 0, because phase 16 reset it; the door rises
                        // during its fade-in just as the gate did.
                        Image img = this.doorImage;
                        x = GameView.designWidth / 2 - this.doorImage.getWidth() / 2;
                        y = 20 - this.exp;
                        Achievements.drawImage2(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.burstEffect.paint(g);
                        x = 255 - 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.hp = 18;
                        } else {
                            this.exp++;
                            this.mp++;
                        }
                        break;
                    }
                    case 18: {
                        Image img = this.doorImage;
                        x = GameView.designWidth / 2 - this.doorImage.getWidth() / 2;
                        y = 20 - this.exp;
                        Achievements.drawImage2(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.burstEffect.paint(g);
                        // Phase 18 caps mp at 130, while exp rises in step with it, so the door
                        // keeps rising until mp hits the cap.
                        if (!this.burstEffect.isFinished() || this.mp != 130) {
                            if (this.mp + 1 > 130) {
                            } else {
                                this.exp++;
                                this.mp++;
                            }
                        }
                        break;
                    }
                    case 19: {
                        Image img = this.doorImage;
                        x = GameView.designWidth / 2 - this.doorImage.getWidth() / 2;
                        y = 20 - this.exp;
                        Achievements.drawImage2(g, img, x, y);
                        this.drawTopBand(g, 20);
                        this.drawBottomBand(g, 135);
                        this.burstEffect.paint(g);
                        x = 63 * this.mp;
                        fillRectAlpha(g, 0, 0, GameView.designWidth, GameView.designHeight, x, 0);
                        if (this.mp == 4) {
                            this.mp = 0;
                            this.exp = 0;
                            // After the final fade-out, hp moves to 20, which no phase handles.
                            // Resources are released with id 3, GameWorld.stageId is set to 127
                            // and loadStage(30) is called.
                            this.hp++;

                            this.releaseResources((byte) 3);
                            GameWorld.stageId = 127;
                            this.loadStage((byte) 30);
                        } else {
                            this.mp++;
                        }
                        break;
                    }
                }
                // Drawn on every intro frame after the phase: the prompt "press key 0 to
                // continue", centred one font height above the bottom.
                String Font = "Ấn phím 0 để tiếp tục";
                x = GameView.designWidth / 2;
                y = GameView.designHeight - GameView.fontHeight;
                Achievements.drawText(g, Font, x, y, 16777215, 17);
                // Makes the "skip" label blink: it is drawn when blinkTick % 6 is 3, 4 or 5, that
                // is, three frames out of every six.
                switch (this.blinkTick % 6) {
                    case 3:
                    case 4:
                    case 5: {
                        String label = "Bỏ qua";
                        x = GameView.designWidth;
                        y = GameView.designHeight - GameView.fontHeight;
                        Achievements.drawText(g, label, x, y, 16777215, 0, 24);
                        break;
                    }
                    case 6: {
                        this.blinkTick = 2;
                        break;
                    }
                }
                this.blinkTick++;
                break;
            }

            case 4: {
                this.drawInfoScreen(g);
                break;
            }

            case 5: {
                // Information screen: a 22-pixel header frame holding the centred title, a body
                // frame filling the rest of the screen, a right-pointing arrow cell and the text
                // box. Modes 5 and 6 differ only in their title and text box.
                String title = "Liên quan";
                x = 0;
                y = 0;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 22, true, 16314584);
                x = GameView.designWidth / 2;
                y = 11 - GameView.fontHeight / 2;
                Achievements.drawText(g, title, x, y, 16711680, 0, 17);
                x = 0;
                y = 22;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 22, true, 16314584);
                // Uses the right 14x15 cell of arrowImage (source x 14), placed 4 pixels from the
                // right edge and 5 pixels above the bottom.
                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                this.aboutInfo.paint(g);
                break;
            }

            case 6: {
                String title = "Trợ giúp";
                x = 0;
                y = 0;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 22, true, 16314584);
                x = GameView.designWidth / 2;
                y = 11 - GameView.fontHeight / 2;
                Achievements.drawText(g, title, x, y, 16711680, 0, 17);
                x = 0;
                y = 22;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 22, true, 16314584);
                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                this.helpInfo.paint(g);
                break;
            }

            case 7: {
                String title = "Thiết lập";
                x = 0;
                y = 0;
                // The settings screen uses a taller header, 30 pixels, so its title is centred on
                // y 15.
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 30, true, 16314584);
                x = GameView.designWidth / 2;
                y = 15 - GameView.fontHeight / 2;
                Achievements.drawText(g, title, x, y, 16711680, 0, 17);
                x = 0;
                y = 30;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 30, true, 16314584);

                // The four lines show autoMode, needsRedraw2, musicOn and hintsOn, in that order;
                // the first two use on/off labels and the last two use show/hide labels.
                String V1 = this.autoMode ? "Bật" : "Đóng";
                String V2 = this.needsRedraw2 ? "Bật" : "Đóng";
                String V3 = this.musicOn ? "Hiển thị" : "Che dấu";
                String V4 = this.hintsOn ? "Hiển thị" : "Che dấu";
                String[] lines = new String[]{"Nhạc trò chơi：" + V1, "Chế độ rung：" + V2, "Danh hiệu：" + V3, "Tin tức kẻ địch：" + V4};

                for (int i = 0; i < lines.length; i++) {
                    int color = this.optionIndex != i ? 16777215 : 16711680;
                    x = GameView.designWidth / 2;
                    // Centres the block of lines vertically. For example, with a design height of
                    // 208, a font height of 16 and four lines, the first line is at 104 - 8 - 32 =
                    // 64, and the others follow at 80, 96 and 112.
                    y = GameView.designHeight / 2 - GameView.fontHeight / 2 - lines.length / 2 * GameView.fontHeight + i * GameView.fontHeight;
                    Achievements.drawText(g, lines[i], x, y, color, 0, 17);
                }
                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                break;
            }

            case 8: {
                Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
                String line1 = "Đọc tiến độ 1";
                x = GameView.designWidth / 2;
                // Two centred lines, one font height above and one below the middle, offering load
                // slot 1 and load slot 2.
                y = GameView.designHeight / 2 - GameView.fontHeight - GameView.fontHeight / 2;
                Achievements.drawText(g, line1, x, y, 16777215, 17);
                String line2 = "Đọc tiến độ 2";
                x = GameView.designWidth / 2;
                y = GameView.designHeight / 2 + GameView.fontHeight - GameView.fontHeight / 2;
                Achievements.drawText(g, line2, x, y, 16777215, 17);
                break;
            }

            case 9: {
                // The save-text picture is centred horizontally with its bottom edge on the
                // vertical midpoint, matching the title layout.
                Image img = this.saveText;
                x = GameView.designWidth / 2 - this.saveText.getWidth() / 2;
                y = GameView.designHeight / 2 - this.saveText.getHeight();
                Achievements.drawImage2(g, img, x, y);

                int sx = 0;
                y = GameView.designHeight - 19;
                // fireImage is cut into halves at width >> 1: the left half goes in the
                // bottom-left corner and the right half is right-aligned in the bottom-right
                // corner, each 19 pixels tall.
                int w = this.fireImage.getWidth() >> 1;
                Achievements.drawImageRegion(g, this.fireImage, sx, y, 0, 0, w, 19);

                x = GameView.designWidth - (this.fireImage.getWidth() >> 1);
                y = GameView.designHeight - 19;
                Achievements.drawImageRegion(g, this.fireImage, x, y, this.fireImage.getWidth() >> 1, 0, this.fireImage.getWidth() >> 1, 19);
                break;
            }

            case 10: {
                // In-game overlay modes run tick first and then drawScene2, so the scene behind
                // the overlay is current for this frame before anything is drawn over it.
                this.tick();
                this.drawScene2(g);
                this.drawOptions(g);
                break;
            }

            case 11: {
                this.tick();
                this.drawScene2(g);

                // The panel is composed in boardBuffer and then copied to the screen at (72, 16).
                // The buffer is never cleared between frames, so each frame draws over the
                // previous one.
                Graphics canvas = this.boardBuffer.getGraphics();
                canvas.setFont(GameView.font);

                int menuX = 72;
                int menuY = 16;
                int panelW = 176;
                int panelH = 208;

                // Both frames are drawn by the game world reached through _Project.instance, not
                // by this screen: a 183-pixel body frame and a 25-pixel footer frame below it.
                _Project.instance.canvas.game.drawRoundedFrame(canvas, 0, 0, panelW, panelH - 25, true, 16314584);
                _Project.instance.canvas.game.drawRoundedFrame(canvas, 0, panelH - 25, panelW, 25, true, 16314584);

                int arrowY = panelH - 5 - this.arrowImage.getHeight();
                Achievements.drawImageRegion(canvas, this.arrowImage, 5, arrowY, 0, 0, 14, 15);
                // Left arrow cell at x 5, right arrow cell at 171 minus half the image width. For
                // a 28-pixel image with two 14-pixel cells this gives x 157, so the cell ends at
                // 171.
                Achievements.drawImageRegion(canvas, this.arrowImage, 171 - this.arrowImage.getWidth() / 2, arrowY, 14, 0, 14, 15);

                this.cursor.paint(canvas);

                // Input is checked after painting, so a scroll shows up on the next frame. Either
                // action of each pair scrolls the text box.
                if (GameView.tryAction(1, 2) || GameView.tryAction(15, 2)) {
                    this.cursor.scrollDown();
                }
                if (GameView.tryAction(0, 2) || GameView.tryAction(9, 2)) {
                    this.cursor.scrollUp();
                }

                Achievements.drawImage2(g, this.boardBuffer, menuX, menuY);
                break;
            }

            case 13: {
                this.drawMenu(g);
                break;
            }

            case 20: {
                this.drawBoard(g);
                break;
            }

            case 22: {
                String title = "Điểm xếp hạng";
                x = 0;
                y = 0;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, 22, true, 16314584);
                x = GameView.designWidth / 2;
                y = 11 - GameView.fontHeight / 2;
                Achievements.drawText(g, title, x, y, 16711680, 0, 17);

                x = 0;
                y = 22;
                this.drawRoundedFrame(g, x, y, GameView.designWidth, GameView.designHeight - 22, true, 16314584);

                String s1 = "Xếp hạng";
                x = 5;
                y = 30;
                Achievements.drawText(g, s1, x, y, 0, 0);
                s1 = "Phân số";
                x = 150;
                y = 30;
                Achievements.drawText(g, s1, x, y, 0, 0);

                x = GameView.designWidth - 14 - 4;
                y = GameView.designHeight - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, this.arrowImage, x, y, 14, 0, 14, 15);
                break;
            }

            case 30: {
                Image img = this.loadingImage;
                x = GameView.designWidth / 2 - this.loadingImage.getWidth() / 2;
                y = GameView.designHeight / 2 - this.loadingImage.getHeight() / 2;
                Achievements.drawImage2(g, img, x, y);

                String text = this.loadingText;
                x = GameView.designWidth / 2;
                y = GameView.designHeight - GameView.fontHeight;
                Achievements.drawText(g, text, x, y, 16777215, 17);

                // The loading screen calls initScene only when no transition is running, and it
                // tries again on every frame while active is false.
                if (!this.active) {
                    this.initScene();
                }
                break;
            }

            case 31: {
                this.tick();
                this.drawScene2(g);
                // After the scene is drawn, the game world's effects are stepped once per frame.
                this.player.tickEffects();
                break;
            }

            case 32: {
                this.drawScreen(g);
                break;
            }

            case 33: {
                this.tick();
                this.drawScene2(g);

                // A 176x208 frame centred on the design area; the menu picture, key image and
                // arrows are all positioned from the same centre.
                x = GameView.designWidth / 2 - 88;
                y = GameView.designHeight / 2 - 104;
                this.drawRoundedFrame(g, x, y, 176, 208, true, 16314584);

                Image img = this.boardImage;
                x = GameView.designWidth / 2 - this.boardImage.getWidth() / 2;
                y = GameView.designHeight / 2 - this.boardImage.getHeight() / 2;
                Achievements.drawImage2(g, img, x, y);

                img = this.scrollImage;
                // The scroll marker sits 6 pixels right of centre. Its vertical centre is placed
                // on the centre of the row at menuIndex, plus menuIndex pixels. For example, with
                // a 140-pixel key image and menuIndex 3: top = H/2 - 70, plus 60, plus 10, minus
                // half the marker height, plus 3.
                x = GameView.designWidth / 2 - this.scrollImage.getWidth() / 2;
                x += 6;
                y = GameView.designHeight / 2 - this.keyImage.getHeight() / 2;
                y += this.menuIndex * this.keyImage.getHeight() / 7;
                y += this.keyImage.getHeight() / 7 / 2;
                y -= this.scrollImage.getHeight() / 2;
                y += this.menuIndex;
                Achievements.drawImage2(g, img, x, y);

                img = this.keyImage;
                // The key image has two halves: the left half holds all seven rows unselected and
                // is drawn whole, centred by subtracting a quarter of the full width.
                x = GameView.designWidth / 2 - this.keyImage.getWidth() / 4;
                y = GameView.designHeight / 2 - this.keyImage.getHeight() / 2;
                int w = 0;
                int h = 0;
                int dw = this.keyImage.getWidth() / 2;
                int dh = this.keyImage.getHeight();
                Achievements.drawImageRegion(g, img, x, y, w, h, dw, dh);

                // Copies the selected row from the right half over the same row of the left half.
                // With a 100x140 image and menuIndex 3 the source is (50, 60, 50, 20), drawn 60
                // pixels below the top.
                x = GameView.designWidth / 2 - this.keyImage.getWidth() / 4;
                y = GameView.designHeight / 2 - this.keyImage.getHeight() / 2;
                y += this.menuIndex * this.keyImage.getHeight() / 7;
                w = 0 + this.keyImage.getWidth() / 2;
                h = 0 + this.menuIndex * this.keyImage.getHeight() / 7;
                dw = this.keyImage.getWidth() / 2;
                dh = this.keyImage.getHeight() / 7;
                Achievements.drawImageRegion(g, img, x, y, w, h, dw, dh);

                img = this.arrowImage;
                // The left arrow cell sits 4 pixels inside the frame's left edge and the right
                // arrow cell 4 pixels inside its right edge, both 5 pixels above the frame bottom.
                x = GameView.designWidth / 2 - 88 + 4;
                y = GameView.designHeight / 2 + 104 - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, img, x, y, 0, 0, 14, 15);

                img = this.arrowImage;
                x = GameView.designWidth / 2 + 88 - 14 - 4;
                y = GameView.designHeight / 2 + 104 - this.arrowImage.getHeight() - 5;
                Achievements.drawImageRegion(g, img, x, y, 14, 0, 14, 15);
                break;
            }

            case 35: {
                this.drawPanel(g);
                break;
            }

            case 36: {
                this.tick();
                this.drawScene2(g);
                this.effects.paint(g);
                break;
            }

            case 51: {
                Image img = this.eventBack;
                x = GameView.designWidth / 2 - this.eventBack.getWidth() / 2;
                y = GameView.designHeight / 2 - this.eventBack.getHeight() / 2;
                Achievements.drawImage2(g, img, x, y);

                // Counts frames on this screen. After 30 frames, and while the game world reports
                // that it cannot scroll, a transition to stage 30 is started with 1 and 10 as its
                // other arguments.
                this.baseY++;
                if (this.baseY > 30) {
                    if (!this.player.canScroll()) {
                        this.startTransition((byte) 30, (byte) 1, 10);
                    }
                }
                break;
            }

            case 100: {
                this.battle.paint(g);
                break;
            }

            case 126: {
                // Ending screen: a black fill, the ending picture at the origin and its text
                // sprite, with the same blinking "skip" label used by the intro.
                Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
                Image img = this.endingImage;
                x = 0;
                y = 0;
                Achievements.drawImage2(g, img, x, y);
                this.endingSprite.paint(g);

                switch (this.blinkTick % 6) {
                    case 3:
                    case 4:
                    case 5: {
                        String label = "Bỏ qua";
                        x = GameView.designWidth;
                        y = GameView.designHeight - GameView.fontHeight;
                        Achievements.drawText(g, label, x, y, 16777215, 0, 24);
                        break;
                    }
                    case 6:
                        this.blinkTick = 2;
                        break;
                }
                this.blinkTick++;
                break;
            }

            case 127: {
                // Draws the scene without calling tick, so the world does not move while the
                // message box is shown.
                this.drawScene2(g);
                this.drawMessageBox(g);
                break;
            }

            default:
                break;
        }

        // Hints are drawn after the mode's own content for every mode, so they always appear on
        // top of it.
        this.board.paintHints(g);

        // The "saved" banner is left out on the loading, mode 51 and mode 100 screens. Elsewhere
        // it is a black band at y 85, one font height plus 2 tall, that counts down one frame at a
        // time.
        if (GameWorld.mode != 30 && GameWorld.mode != 51 && GameWorld.mode != 100) {
            if (this.savedNoticeTicks > 0) {
                int noticeY = 85;
                x = 0;
                y = noticeY;
                Achievements.fillRect(g, x, y, GameView.designWidth, GameView.fontHeight + 2, 0);
                String msg = "Đã lưu ";
                x = GameView.designWidth / 2;
                y = noticeY + 1;
                Achievements.drawText(g, msg, x, y, 16777215, 17);
                this.savedNoticeTicks--;
            }
        }

        // screen transition
        if (this.active) {
            // The transition is drawn over everything else on the screen, including hints and the
            // saved banner.
            switch (this.fadeMode) {
                case 1:
                    this.drawFade(g);
                    break;
                case 2:
                    this.drawFade(g);
                    break;
            }

            if (this.fadeIn) {
                if (this.fadeStep >= this.fadeLength) {
                    // The covering half is done only when the step width times fadeStep passes the
                    // design width. For example, a width of 176 and a fadeLength of 10 give a step
                    // width of 17; 17*10 = 170 does not pass, but 17*11 = 187 does, so the
                    // covering takes 11 steps.
                    if (GameView.designWidth / this.fadeLength * this.fadeStep > GameView.designWidth) {
                        // The covered screen is held for fadeDuration more frames. Only then is
                        // the outgoing screen released and the new stage loaded, and fadeStep
                        // restarts for the uncovering half.
                        if (this.fadeDuration == 0) {
                            this.fadeIn = false;
                            this.fadeStep = 0;

                            switch (GameWorld.mode) {
                                case 30:
                                    this.releaseResources((byte) 30);
                                    break;
                                case 31:
                                    // When leaving mode 31, resources are released only if stageId
                                    // is 126. In that case the world is first put into mode 127,
                                    // as it is when leaving modes 32 and 51.
                                    switch (GameWorld.stageId) {
                                        case 126:
                                            this.player.setMode((byte) 127, true);
                                            this.releaseResources((byte) 31);
                                            break;
                                    }
                                    break;
                                case 32:
                                    this.player.setMode((byte) 127, true);
                                    this.releaseResources(GameWorld.mode);
                                    break;
                                case 126:
                                    this.releaseResources((byte) 126);
                                    break;
                                case 51:
                                    this.player.setMode((byte) 127, true);
                                    this.releaseResources(GameWorld.mode);
                                    break;
                            }

                            // loadStage runs for every outgoing mode, including modes the switch
                            // above does not handle; for those, nothing is released first.
                            this.loadStage(this.fadeStyle);
                        } else {
                            this.fadeDuration--;
                        }
                    }
                }
            } else if (this.fadeStep >= this.fadeLength) {
                // The uncovering half ends after fadeLength steps by clearing active, which also
                // lets the loading screen run initScene.
                this.active = false;
            }

            // Counted on every active frame, so after a stage switch the uncovering half starts
            // from step 1.
            this.fadeStep++;
        }
    }

}
