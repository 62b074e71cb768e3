/*
 * Plays a frame-counted intro cutscene and a loading screen. Each call to drawScene draws one
 * frame and moves a small state machine forward: phase picks the scene and animTick counts frames
 * within it. A frame clears the screen, feeds new particles into three ParticleSystem layers,
 * draws that phase's images with alpha fades and tints, then draws the black top and bottom bands
 * and a blinking skip label. drawLoading reuses the same layers and cover image, and the band and
 * cloud helpers are shared by every phase. All timing is in calls rather than real time, so the
 * method must be called once per displayed frame, and the images and layers must be set before the
 * first call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    public static byte mode;
    public GameWorld player;
    public Quest board;
    public Cutscene overlay;
    public GuideOverlay effects2;
    public Achievements achievements;
    /**
     * Three particle layers shared by drawScene and drawLoading. They are fed through
     * emitWithLife, given five row frames each with setFrame when phase 3 ends, and painted
     * together by drawClouds.
     */
    private ParticleSystem layerBack;
    private ParticleSystem layerMid;
    private ParticleSystem layerFront;
    public boolean active;
    /**
     * Throttle counter for layerBack emission. It climbs 0..4 and resets on the call that emits,
     * so the back layer gets one particle every fifth call.
     */
    private int backEmitTick;
    /**
     * Throttle counter for layerMid emission. It alternates 0 and 1, so the mid layer gets one
     * particle every second call.
     */
    private int midEmitTick;
    /**
     * Current cutscene phase, from 0 to 4. drawScene moves it forward only and never sets it back
     * to 0.
     */
    private int phase;
    /**
     * Frame counter within the current phase. Each phase change sets it to -1 just before the
     * shared increment at the end of the case, so the next phase starts at 0.
     */
    private int animTick;
    private Image bgImage;
    private Image cgMan;
    private Image cgManBack;
    private Image cgManName;
    private Image cgWoman;
    private Image cgWomanBack;
    private Image cgWomanName;
    private Image cgHill;
    private Image cgTitle;
    /**
     * Drawn in four vertical quarters during phase 3. Its width and height are read directly, so
     * it must be non-null by then, as must cgMan and cgHillMan.
     */
    private Image arrowImage2;
    private Image cgHillMan;
    private Image cgCover;
    private Image boxImage;
    /**
     * Drives the skip-label blink: visible when blinkTick % 6 is 3, 4 or 5. It keeps counting
     * across phases until the label stops being drawn in phase 4.
     */
    private int blinkTick;
    /**
     * Counts frames of the phase-4 prompt blink. It only starts incrementing once phase 4 has run
     * past tick 5.
     */
    private int level = 0;
    private Image coverCommand;
    /**
     * Selects which of seven equal-height rows of coverCommand drawLoading shows. It is not
     * changed in this class.
     */
    private int coverFrame;
    /**
     * Cycles through 1, 2, 3, 0 on successive drawLoading calls.
     */
    private int loadingTick;

    // Intro cutscene: advances one frame per call, phase by phase
    private void drawScene(Graphics g) {
        // Clears the whole design area to black every frame. Every phase then paints over this,
        // and frames that draw nothing else, such as phase 1 tick 43, show only black plus the
        // bands.
        Achievements.fillRect(g, 0, 0, GameView.designWidth, GameView.designHeight, 0);
        // Particle emission runs before the phase drawing, so particles spawned this call are
        // rendered in the same frame. Phase 3 has no case here: its drawClouds call only shows
        // particles that already exist.
        switch (phase) {
            case 0:
            case 1:
            case 2:
                // Trace: with backEmitTick at 0, calls 1 to 4 raise it to 4, and call 5 sees 4 >
                // 3, emits and resets it. In phases 0 to 2 the spawn y is a quarter of the design
                // height.
                if (backEmitTick > 3) {
                    layerBack.emitWithLife(GameView.designWidth / 2
                            - 25 + GameUtil.nextRandom(100),
                            GameView.designHeight / 4, 25
                            + GameUtil.nextRandom(10));
                    backEmitTick = 0;
                } else {
                    backEmitTick++;
                }
                // Emits on every second call. x is spread around the horizontal centre by a random
                // offset, and y sits near a quarter of the height.
                if (midEmitTick > 0) {
                    layerMid.emitWithLife(GameView.designWidth / 2
                            - 100 + GameUtil.nextRandom(250),
                            GameView.designHeight / 4
                            - 10 + GameUtil.nextRandom(25), 70
                            + GameUtil.nextRandom(15));
                    midEmitTick = 0;
                } else {
                    midEmitTick++;
                }
                // Two front-layer particles every call, with short lives (10 plus a random
                // offset), spread over a taller band starting at a third of the height.
                for (int i = 0; i < 2; i++) {
                    layerFront.emitWithLife(GameView.designWidth
                            / 2 - 100 + GameUtil.nextRandom(250),
                            GameView.designHeight / 3 - 10
                            + GameUtil.nextRandom(150), 10
                            + GameUtil.nextRandom(5));
                }
                break;

            // Same rates as phases 0 to 2, but spawn heights are fixed pixel values (40 and 30)
            // instead of fractions of the design height. These match drawLoading's values, so the
            // two screens look alike.
            case 4:
                if (backEmitTick > 3) {
                    layerBack.emitWithLife(GameView.designWidth / 2
                            - 25 + GameUtil.nextRandom(100), 40, 25
                            + GameUtil.nextRandom(10));
                    backEmitTick = 0;
                } else {
                    backEmitTick++;
                }
                if (midEmitTick > 0) {
                    layerMid.emitWithLife(GameView.designWidth / 2
                            - 100 + GameUtil.nextRandom(250), 30
                            + GameUtil.nextRandom(25), 70
                            + GameUtil.nextRandom(15));
                    midEmitTick = 0;
                } else {
                    midEmitTick++;
                }
                for (int i = 0; i < 2; i++) {
                    layerFront.emitWithLife(GameView.designWidth
                            / 2 - 100 + GameUtil.nextRandom(250), 30
                            + GameUtil.nextRandom(150), 10
                            + GameUtil.nextRandom(5));
                }
                break;
        }
        // Draws the current phase and advances animTick. A case that changes phase does so before
        // the post-switch band and label checks, so those checks see the new phase.
        switch (phase) {
            case 0:
                // Music resumes only on the very first frame of phase 0.
                if (animTick == 0) {
                    resumeMusic();
                }
                // Phase 0 lasts 29 frames (ticks 0 to 28). Setting -1 here lets the following
                // increment start phase 1 at tick 0.
                if (animTick == 28) {
                    animTick = -1;
                    phase = 1;
                }
                // Phase 0 shows only the particle layers. The bands come later, from the
                // post-switch check.
                drawClouds(g);
                animTick++;
                break;

            case 1:
                // Phase 1 timeline: ticks 0 to 3 fade to white, 4 to 6 fade back in with the woman
                // images, 7 to 11 slide, 12 to 13 fade in the name, 14 to 32 hold, 33 to 35 fade
                // to black, 36 to 42 hold black, and 43 moves to phase 2.
                switch (animTick) {
                    case 0:
                        drawClouds(g);
                        // White overlay alpha climbs 63, 126, 189, 255 over ticks 0 to 3, so the
                        // screen is fully white at tick 3.
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0xffffff);
                        break;

                    case 1:
                        drawClouds(g);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0xffffff);
                        break;

                    case 2:
                        drawClouds(g);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0xffffff);
                        break;

                    case 3:
                        drawClouds(g);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xff, 0xffffff);
                        break;

                    // Ticks 4 to 6 reverse the white ramp (189, 126, 63) while cgWoman moves from
                    // x 0 to -5 to -10 and cgWomanBack from -33 to -32.
                    case 4:
                        Achievements.drawImage2(g, cgWomanBack, -33, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, 0, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0xffffff);
                        break;

                    case 5:
                        Achievements.drawImage2(g, cgWomanBack, -33, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -5, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0xffffff);
                        break;

                    case 6:
                        Achievements.drawImage2(g, cgWomanBack, -32, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -10, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0xffffff);
                        break;

                    // Slide trace: cgWoman x = -10 - (t - 6) * 5 gives -15 at tick 7 and -35 at
                    // tick 11, then holds at -45 from tick 12. cgWomanBack drifts right 1px per
                    // frame from -31 at tick 7 and keeps drifting for the rest of the phase.
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                        Achievements.drawImage2(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -10
                                - (animTick - 6) * 5, 70);
                        break;

                    // The name image fades in over three frames: tint 90 at tick 12, 0xaa at tick
                    // 13, and 0xff from tick 14 on, through the default case.
                    case 12:
                        Achievements.drawImage2(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 90);
                        break;

                    case 13:
                        Achievements.drawImage2(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xaa);
                        break;

                    // Ticks 33 to 35 lay a black overlay at 63, 126 and 189 over the full scene.
                    // Tick 36 then switches to solid black alone.
                    case 33:
                        Achievements.drawImage2(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0);
                        break;

                    case 34:
                        Achievements.drawImage2(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0);
                        break;

                    case 35:
                        Achievements.drawImage2(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0);
                        break;

                    // Seven frames of solid black hold between the woman and man sequences.
                    case 36:
                    case 37:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xff, 0);
                        break;

                    // The transition frame draws no scene, only the cleared screen and the bands.
                    // The increment below turns -1 into 0 for phase 2.
                    case 43:
                        animTick = -1;
                        phase = 2;
                        break;

                    // Covers ticks 14 to 32: the settled scene with the fully tinted name and
                    // cgWomanBack still drifting right.
                    default:
                        Achievements.drawImage2(g, cgWomanBack, -31 + (
                                animTick - 7), 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgWoman, -45, 70);
                        drawTinted(g, cgWomanName, 171, 88, 0xff);
                        break;
                }
                animTick++;
                break;

            // Phase 2 timeline: ticks 0 to 2 fade in from black, 0 to 9 slide, 7 to 9 fade in the
            // name, 10 to 26 hold, 27 to 30 fade to white, and tick 30 moves to phase 3.
            case 2:
                switch (animTick) {
                    case 0:
                        // cgManBack moves left 1px per tick (x = -t). cgMan starts flush with the
                        // right edge (designWidth - width) and moves right 3px per tick.
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        // Black overlay alpha falls 0xbd (189), 126, 63 over ticks 0 to 2. This
                        // reverses the fade to black that ended phase 1.
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xbd, 0);
                        break;

                    case 1:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 126, 0);
                        break;

                    case 2:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0);
                        break;

                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        break;

                    // Name tint steps 90, 0xaa, 0xff over ticks 7 to 9, the same ramp used for the
                    // woman's name.
                    case 7:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        drawTinted(g, cgManName, 37, 83, 90);
                        break;

                    case 8:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        drawTinted(g, cgManName, 37, 83, 0xaa);
                        break;

                    case 9:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + animTick * 3, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        break;

                    // From tick 10 on, cgMan is pinned at +27, which equals its tick-9 offset of 9
                    // * 3, so the slide stops without a jump. cgManBack keeps moving left.
                    case 27:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63, 0xffffff);
                        break;

                    case 28:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 << 1, 0xffffff);
                        break;

                    case 29:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 63 * 3, 0xffffff);
                        break;

                    // Fully white final frame. The bands are drawn here because phase is already 3
                    // when the post-switch check runs, and that check skips phase 3.
                    case 30:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        fillRectAlpha(g, 0, 0, GameView.designWidth,
                                GameView.designHeight, 0xff, 0xffffff);
                        drawTopBand(g, 70);
                        drawBottomBand(g, 103);
                        animTick = -1;
                        phase = 3;
                        break;

                    // Covers ticks 10 to 26: the settled scene with cgMan held at +27.
                    default:
                        Achievements.drawImage2(g, cgManBack, 0 - animTick, 70);
                        drawClouds(g);
                        Achievements.drawImage2(g, cgMan, GameView.designWidth
                                - cgMan.getWidth() + 27, 70);
                        drawTinted(g, cgManName, 37, 83, 0xff);
                        break;
                }
                animTick++;
                break;

            // Phase 3 timeline: ticks 0 to 2 fade out of white, 0 to 11 shrink the bands, 16 to 79
            // reveal arrowImage2 in quarters, 98 to 121 hold, and 122 shows cgTitle and moves to
            // phase 4.
            case 3:
                // Under 98 the hill scene is animated. At 98 and above the else branch holds the
                // final positions.
                if (animTick < 98) {
                    switch (animTick) {
                        case 0:
                            // Integer division slows the hill to 1px every 4 ticks: y is -40 for
                            // ticks 0 to 3 and -16 at tick 97. That matches the -16 used in the
                            // hold branch.
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            // cgHillMan rises 1px per tick from 110px below its bottom-aligned
                            // spot. The hold branch freezes it at the tick-97 offset, 110 - 97.
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            // The white overlay fades 189, 126, 63 over ticks 0 to 2, continuing
                            // from the full white that ended phase 2.
                            fillRectAlpha(g, 0, 0, GameView.designWidth,
                                    GameView.designHeight, 63 * 3, 0xffffff);
                            drawTopBand(g, 70);
                            drawBottomBand(g, 103);
                            break;

                        case 1:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            fillRectAlpha(g, 0, 0, GameView.designWidth,
                                    GameView.designHeight, 63 << 1, 0xffffff);
                            drawTopBand(g, 70);
                            drawBottomBand(g, 103);
                            break;

                        case 2:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            fillRectAlpha(g, 0, 0, GameView.designWidth,
                                    GameView.designHeight, 63, 0xffffff);
                            drawTopBand(g, 70);
                            drawBottomBand(g, 103);
                            break;

                        // From tick 3 the bands shrink linearly, top by 7px and bottom by 10px per
                        // tick: 63/90 at tick 3 down to 7/10 at tick 11, and 0 from tick 12.
                        case 3:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 63);
                            drawBottomBand(g, 90);
                            break;

                        case 4:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 56);
                            drawBottomBand(g, 80);
                            break;

                        case 5:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 49);
                            drawBottomBand(g, 70);
                            break;

                        case 6:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 42);
                            drawBottomBand(g, 60);
                            break;

                        case 7:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 35);
                            drawBottomBand(g, 50);
                            break;

                        case 8:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 28);
                            drawBottomBand(g, 40);
                            break;

                        case 9:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 21);
                            drawBottomBand(g, 30);
                            break;

                        case 10:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 14);
                            drawBottomBand(g, 20);
                            break;

                        case 11:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 7);
                            drawBottomBand(g, 10);
                            break;

                        // Ticks 12 to 97: the bands are gone, but drawTopBand and drawBottomBand
                        // still draw bgImage at the screen edges.
                        default:
                            Achievements.drawImage2(g, cgHill, 0, -40 + animTick / 4);
                            Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                    - cgHillMan.getHeight() + 110 - animTick);
                            drawTopBand(g, 0);
                            drawBottomBand(g, 0);
                            break;
                    }
                    // The image is revealed in four quarters, each fading in over two frames
                    switch (animTick) {
                        // A quarter is tinted at 85, then at 170 on the next tick. From the tick
                        // after that it is drawn untinted by the following if.
                        case 16:
                            drawTintedClipped(g, arrowImage2, 85, 8 + 0,
                                    8, 0, 0, arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 17:
                            drawTintedClipped(g, arrowImage2, 170, 8 + 0,
                                    8, 0, 0, arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    // The first quarter stays fully drawn from tick 18 until the animated branch
                    // ends at tick 97.
                    if (animTick > 17) {
                        Achievements.drawImageRegion(g, arrowImage2, 8 + 0, 8,
                                0, 0, arrowImage2.getWidth() / 4,
                                arrowImage2.getHeight());
                    }
                    // Second quarter, 20 ticks after the first: tint at ticks 36 and 37, fully
                    // drawn from 38.
                    switch (animTick) {
                        case 36:
                            drawTintedClipped(g, arrowImage2, 85,
                                    8 + arrowImage2.getWidth() / 4,
                                    8,
                                    arrowImage2.getWidth() / 4, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 37:
                            drawTintedClipped(g, arrowImage2, 170,
                                    8 + arrowImage2.getWidth() / 4,
                                    8,
                                    arrowImage2.getWidth() / 4, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    if (animTick > 37) {
                        Achievements.drawImageRegion(g, arrowImage2,
                                8 + arrowImage2.getWidth() / 4,
                                8,
                                arrowImage2.getWidth() / 4, 0,
                                arrowImage2.getWidth() / 4, arrowImage2
                                .getHeight());
                    }
                    switch (animTick) {
                        case 56:
                            // Division binds tighter than the shift, so this is (width / 4) * 2.
                            // For a 200px-wide image that is 100: the third quarter is drawn at x
                            // 108 from source x 100, 50px wide.
                            drawTintedClipped(g, arrowImage2, 85,
                                    8 + (arrowImage2.getWidth() / 4 << 1),
                                    8,
                                    arrowImage2.getWidth() / 4 << 1, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 57:
                            drawTintedClipped(g, arrowImage2, 170,
                                    8 + (arrowImage2.getWidth() / 4 << 1),
                                    8,
                                    arrowImage2.getWidth() / 4 << 1, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    if (animTick > 57) {
                        Achievements.drawImageRegion(g, arrowImage2,
                                8 + (arrowImage2.getWidth() / 4 << 1),
                                8,
                                arrowImage2.getWidth() / 4 << 1, 0,
                                arrowImage2.getWidth() / 4, arrowImage2
                                .getHeight());
                    }
                    switch (animTick) {
                        case 76:
                            // Fourth quarter at x 8 + (w / 4) * 3. For a 200px-wide image that is
                            // x 158 from source x 150, the last 50px.
                            drawTintedClipped(g, arrowImage2, 85,
                                    8 + arrowImage2.getWidth() / 4 * 3,
                                    8,
                                    arrowImage2.getWidth() / 4 * 3, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        case 77:
                            drawTintedClipped(g, arrowImage2, 170,
                                    8 + arrowImage2.getWidth() / 4 * 3,
                                    8,
                                    arrowImage2.getWidth() / 4 * 3, 0,
                                    arrowImage2.getWidth() / 4,
                                    arrowImage2.getHeight());
                            break;

                        default:
                            break;
                    }
                    if (animTick > 77) {
                        Achievements.drawImageRegion(g, arrowImage2,
                                8 + arrowImage2.getWidth() / 4 * 3,
                                8,
                                arrowImage2.getWidth() / 4 * 3, 0,
                                arrowImage2.getWidth() / 4, arrowImage2
                                .getHeight());
                    }
                    // Drawn again after the arrow quarters so bgImage sits on top of them.
                    drawTopBand(g, 0);
                    drawBottomBand(g, 0);
                } else {
                    // Ticks 98 to 121 hold the finished scene for 24 frames, with the whole
                    // arrowImage2 drawn at full tint.
                    if (animTick < 122) {
                        Achievements.drawImage2(g, cgHill, 0, -16);
                        Achievements.drawImage2(g, cgHillMan, 0, GameView.designHeight
                                - cgHillMan.getHeight() + 110 - 97);
                        drawTinted(g, arrowImage2, 8, 8, 0xff);
                    } else {
                        // cgTitle is drawn for this single frame only. Phase 4 then starts at tick
                        // 0 after the increment below.
                        Achievements.drawImage2(g, cgTitle, 0, 0);
                        animTick = -1;
                        phase = 4;
                        // Each layer gets five rows, each a ninth of the design height tall,
                        // starting at y 20. With a 320px design height, integer division gives
                        // rows 35px tall at y 20, 55, 90, 125 and 160. The last two arguments
                        // differ per layer and row.
                        layerBack.setFrame(0, 0, 20, GameView.designWidth,
                                GameView.designHeight / 3 / 3, -3, 7);
                        layerBack.setFrame(1, 0, 20 + GameView.designHeight
                                / 3 / 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -1, 7);
                        layerBack.setFrame(2, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 1), GameView.designWidth,
                                GameView.designHeight / 3 / 3, 1, 7);
                        layerBack.setFrame(3, 0, 20 + GameView.designHeight
                                / 3 / 3 * 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -2, 7);
                        layerBack.setFrame(4, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 2), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -4, 7);
                        layerMid.setFrame(0, 0, 20, GameView.designWidth,
                                GameView.designHeight / 3 / 3, -2, 6);
                        layerMid.setFrame(1, 0, 20 + GameView.designHeight
                                / 3 / 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -3, 6);
                        layerMid.setFrame(2, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 1), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -4, 6);
                        layerMid.setFrame(3, 0, 20 + GameView.designHeight
                                / 3 / 3 * 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -5, 6);
                        layerMid.setFrame(4, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 2), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -6, 6);
                        layerFront.setFrame(0, 0, 20, GameView.designWidth,
                                GameView.designHeight / 3 / 3, -2, 4);
                        layerFront.setFrame(1, 0, 20 + GameView.designHeight
                                / 3 / 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -2, 4);
                        layerFront.setFrame(2, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 1), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -4, 4);
                        layerFront.setFrame(3, 0, 20 + GameView.designHeight
                                / 3 / 3 * 3, GameView.designWidth, GameView.designHeight / 3
                                / 3, -3, 4);
                        layerFront.setFrame(4, 0, 20 + (GameView.designHeight
                                / 3 / 3 << 2), GameView.designWidth,
                                GameView.designHeight / 3 / 3, -2, 4);
                    }
                    // The bands are drawn here at 0 on every frame from 98 on, including the
                    // transition frame, which the post-switch check would skip.
                    drawTopBand(g, 0);
                    drawBottomBand(g, 0);
                }
                // Phase 3 emits nothing, so this renders and paints only particles left from phase
                // 2.
                drawClouds(g);
                animTick++;
                break;

            // Phase 4 stays here until other code changes phase. drawScene has no way out of it.
            case 4:
                // boxImage appears only on the first frame of phase 4; cgCover is drawn from then
                // on.
                if (animTick == 0) {
                    Achievements.drawImage2(g, boxImage, 0, 0);
                } else {
                    Achievements.drawImage2(g, cgCover, 0, 0);
                }
                drawClouds(g);
                drawTopBand(g, 0);
                drawBottomBand(g, 0);
                // The prompt logic runs only from tick 6 on. level therefore starts counting only
                // then.
                if (animTick > 5) {
                    Graphics g2 = g;
                    GameScreen self = this;
                    // The prompt shows for three frames and hides for three (level % 6 in 0 to 2
                    // shows), starting visible.
                    switch (level % 6) {
                        case 0:
                        case 1:
                        case 2:
                            Achievements.drawOutlinedText(g2, "Ấn phím bất kì để tiếp tục",
                                    GameView.designWidth / 2,
                                    265 - GameView.fontHeight / 2,
                                    0xffffff, 0, 17);
                            break;

                        case 3:
                        case 4:
                        case 5:
                            break;
                    }
                    // g2 and self are plain aliases of g and this, so this is the same as level++.
                    self.level++;
                }
                animTick++;
                break;
        }
        // Phases 0 to 2 always get letterbox bands of 70px at the top and 103px at the bottom.
        // Phases 3 and 4 size their own bands.
        if (phase != 3 && phase != 4) {
            drawTopBand(g, 70);
            drawBottomBand(g, 103);
        }
        // animTick has already been incremented here. The skip label therefore appears for the
        // first five frames of phase 4 (ticks 0 to 4), and the prompt starts at tick 6, so tick 5
        // shows neither.
        if (phase != 4 || animTick <= 5) {
            // Starting from blinkTick 0, the label is hidden for three frames, then shown for
            // three, and so on. It sits at the right edge, one font height above the bottom.
            switch (blinkTick % 6) {
                case 3:
                case 4:
                case 5:
                    Achievements.drawOutlinedText(g, "Bỏ qua", GameView.designWidth, GameView.designHeight
                            - GameView.fontHeight, 0xffffff, 0, 24);
                    break;
            }
            blinkTick++;
        }
    }

    /**
     * Layers are painted front, mid, back in that order, so layerBack particles end up on top of
     * the other two.
     */
    private void drawClouds(Graphics g) {
        layerFront.render(g);
        layerMid.render(g);
        layerBack.render(g);
    }

    /**
     * Fills a black bar h pixels tall at the top and draws bgImage at y = h, so the image sits at
     * the bar's lower edge. With h = 0 only the image is drawn.
     */
    private void drawTopBand(Graphics g, int h) {
        Achievements.fillRect(g, 0, 0, GameView.designWidth, h, 0);
        Achievements.drawImage2(g, bgImage, 0, h);
    }

    /**
     * Fills a black bar h pixels tall at the bottom and draws bgImage with transform code 6 one
     * image height above it. With h = 0 the image ends at the bottom edge.
     */
    private void drawBottomBand(Graphics g, int h) {
        Achievements.fillRect(g, 0, GameView.designHeight - h, GameView.designWidth, h, 0);
        Achievements.drawImageTransformed(g, bgImage, 0, GameView.designHeight - h
                - bgImage.getHeight(), (byte) 6);
    }

    /**
     * Draws one loading frame: the same emission pattern as phase 4, then the cover, one row of
     * coverCommand and the particles.
     */
    private void drawLoading(Graphics g) {
        // Same throttling as drawScene, and it shares the same counters. Calling both in turn
        // moves the emission timing for each.
        if (backEmitTick > 3) {
            layerBack.emitWithLife(GameView.designWidth / 2
                    - 25 + GameUtil.nextRandom(100), 40, 25
                    + GameUtil.nextRandom(10));
            backEmitTick = 0;
        } else {
            backEmitTick++;
        }
        if (midEmitTick > 0) {
            layerMid.emitWithLife(GameView.designWidth / 2
                    - 100 + GameUtil.nextRandom(250), 30
                    + GameUtil.nextRandom(25), 70 + GameUtil.nextRandom(15));
            midEmitTick = 0;
        } else {
            midEmitTick++;
        }
        for (int i = 0; i < 2; i++) {
            layerFront.emitWithLife(GameView.designWidth / 2
                    - 100 + GameUtil.nextRandom(250), 30
                    + GameUtil.nextRandom(150), 10 + GameUtil.nextRandom(5));
        }
        Achievements.drawImage2(g, cgCover, 0, 0);
        // coverCommand is treated as a strip of seven equal rows. Source y is coverFrame * height
        // / 7 and the row is height / 7 tall. For a 140px strip with coverFrame 3, that is source
        // y 60 and a 20px row.
        Achievements.drawImageRegion(g, coverCommand, 153, 182, 0, 0 + coverFrame
                * coverCommand.getHeight() / 7, coverCommand
                .getWidth(), coverCommand.getHeight() / 7);
        drawClouds(g);
        // After each call loadingTick holds 1, 2, 3 and then 0 again.
        loadingTick++;
        if (loadingTick > 3) {
            loadingTick = 0;
        }
    }

    /**
     * Offsets i and j by GameWorld.map's getX and getY, then asks overlay to paint step 5 at that
     * point.
     */
    public final void drawEffect(Graphics g, int i, int j) {
        overlay.paintStep(g, 5, i + GameWorld.map.getX(), j + GameWorld.map.getY());
    }

    // Draws the image only when it overlaps the screen
    private static void drawImageIfVisible(Graphics g, Image i, int x, int y) {
        // The bounds test is inclusive, so an image that only touches the edge still draws. With a
        // 40px-wide image, x = -40 passes (x + 40 = 0) and x = -41 is skipped.
        if ((x + i.getWidth() >= 0) && (x <= GameView.designWidth) && (y + i.getHeight() >= 0) && (y <= GameView.designHeight)) {
            Achievements.drawImage2(g, i, x, y);
        }
    }

    // Draws the image transformed only when it overlaps the screen
    private static void drawImageIfVisibleClipped(Graphics g, Image i, int x, int y, byte t) {
        // Same inclusive overlap test as drawImageIfVisible, using the untransformed width and
        // height of i.
        if ((x + i.getWidth() >= 0) && (x <= GameView.designWidth) && (y + i.getHeight() >= 0) && (y <= GameView.designHeight)) {
            Achievements.drawImageTransformed(g, i, x, y, (byte) 4);
        }
    }
}
