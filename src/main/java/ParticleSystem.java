/*
 * Simulates and draws up to 100 particles held in parallel per-slot arrays, with the behaviour
 * chosen by the type byte given to the constructor. init must run before any other use, since it
 * allocates the slot arrays and sets each slot's lifetime. initZones and setZone can add
 * rectangular zones that nudge or redirect particles for types 0, 6, 7 and 8. emit and
 * emitWithLife wake the first free slot. Each render call first advances every live particle one
 * step and then draws it, so the caller's render rate sets the simulation speed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ParticleSystem {
    /**
     * Per-slot number of updates after which the particle dies; init sets it for all slots and
     * emitWithLife sets it for one slot.
     */
    private int[] lifetime;
    /**
     * Per-slot count of updates since the particle was emitted; it is reset to 0 when the particle
     * dies so the slot can be reused.
     */
    private int[] age;
    private int[] particleX;
    private int[] particleY;
    /**
     * Per-slot color, set only by emit; types 0 and 5 draw with it.
     */
    private int[] particleColor;
    /**
     * Per-slot step added to the position on each update, before the random jitter.
     */
    private int[] velocityX;
    private int[] velocityY;
    /**
     * Marks which slots are live; emit and emitWithLife fill only slots whose entry here is false.
     */
    private boolean[] alive;
    /**
     * Bound passed to GameUtil.nextRandom when scattering new particles' velocities around
     * emitterDx and emitterDy.
     */
    private int spread;
    /**
     * Shared drawing color that most types set before their drawing loop.
     */
    private int color;
    private int maxParticles;
    /**
     * Once tickCount reaches this many render calls, emit and emitWithLife add no more particles.
     */
    private int maxTicks;
    private byte type;
    private int size;
    private boolean looping;
    /**
     * Counts the render calls of handled types since init; emit compares it with maxTicks.
     */
    private int tickCount;
    private int zoneCount;
    /**
     * Base velocity for emitted particles; type 4 also draws each particle as a streak back along
     * this vector.
     */
    private int emitterDx;
    private int emitterDy;
    private int[] zoneX;
    private int[] zoneY;
    private int[] zoneWidth;
    private int[] zoneHeight;
    /**
     * Velocity that types 6, 7 and 8 force on a particle inside the zone.
     */
    private int[] zoneDx;
    private int[] zoneDy;
    private Image image;

    /**
     * type picks both the update rule and the drawing style used in render; types 3 and other
     * unlisted values neither move nor draw anything.
     */
    public ParticleSystem(byte typeParam, boolean loopParam) {
        this.type = typeParam;
        this.looping = false;
    }

    public final void setImage(Image img, int unused) {
        this.image = img;
    }

    /**
     * size is the side of the drawn squares and is halved to centre them: size 5 gives 5 / 2 = 2,
     * so the square runs from x - 2 to x + 2.
     */
    public final void setSize(int x, int y, int w, int h, int sz) {
        this.size = sz;
    }

    /**
     * Replaces any earlier zones, and setZone indices must lie below count. Until this is called
     * zoneCount is 0, so the zone loops in render do nothing.
     */
    public final void initZones(int count) {
        this.zoneCount = count;
        this.zoneX = new int[count];
        this.zoneY = new int[count];
        this.zoneWidth = new int[count];
        this.zoneHeight = new int[count];
        this.zoneDx = new int[count];
        this.zoneDy = new int[count];
    }

    /**
     * Zone bounds are inclusive in isInZone, and dx and dy are the velocity that types 6 to 8
     * force on particles inside the zone.
     */
    public final void setZone(int index, int x, int y, int width, int height, int dx, int dy) {
        this.zoneX[index] = 0;
        this.zoneY[index] = y;
        this.zoneWidth[index] = width;
        this.zoneHeight[index] = height;
        this.zoneDx[index] = dx;
        this.zoneDy[index] = dy;
    }

    /**
     * Allocates fresh arrays, so every earlier particle is dropped because all alive flags start
     * false, and the slot count is fixed at 100. Every slot gets lifetime life, which emitWithLife
     * can later override for a single slot.
     */
    public final void init(int x, int y, int particleSpread, int amount, int life, int dx, int dy, int spawnColor) {
        this.maxParticles = 100;
        this.spread = particleSpread;
        this.maxTicks = 1000000;
        this.color = spawnColor;
        this.lifetime = new int[this.maxParticles];
        this.velocityX = new int[this.maxParticles];
        this.velocityY = new int[this.maxParticles];
        this.particleX = new int[this.maxParticles];
        this.particleY = new int[this.maxParticles];
        this.particleColor = new int[this.maxParticles];
        this.alive = new boolean[this.maxParticles];
        this.age = new int[this.maxParticles];
        this.emitterDx = dx;
        this.emitterDy = dy;
        for (int i = 0; i < this.maxParticles; i++) {
            this.lifetime[i] = life;
            this.age[i] = 0;
        }
        this.tickCount = 0;
    }

    /**
     * Takes the first free slot, sets its position and color, scatters its velocity around
     * emitterDx and emitterDy, and returns after that one particle. If all 100 slots are live, or
     * tickCount has reached maxTicks, nothing is emitted. The slot keeps whatever lifetime it last
     * had.
     */
    public final void emit(int x, int y, int spawnColor) {
        for (int i = 0; i < this.maxParticles; i++) {
            if (this.tickCount >= this.maxTicks || this.alive[i]) {
                continue;
            }
            this.particleX[i] = x;
            this.particleY[i] = y;
            this.particleColor[i] = spawnColor;
            // The two draws are independent and subtracted, so the random offset is symmetric
            // about emitterDx.
            this.velocityX[i] = this.emitterDx - GameUtil.nextRandom(this.spread) + GameUtil.nextRandom(this.spread);
            this.velocityY[i] = this.emitterDy - GameUtil.nextRandom(this.spread) + GameUtil.nextRandom(this.spread);
            this.alive[i] = true;
            return;
        }
    }

    /**
     * Works like emit but sets the slot's lifetime instead of its color, so particleColor keeps
     * whatever value the slot held before.
     */
    public final void emitWithLife(int x, int y, int life) {
        for (int i = 0; i < this.maxParticles; i++) {
            if (this.tickCount >= this.maxTicks || this.alive[i]) {
                continue;
            }
            this.particleX[i] = x;
            this.particleY[i] = y;
            this.velocityX[i] = this.emitterDx - GameUtil.nextRandom(this.spread) + GameUtil.nextRandom(this.spread);
            this.velocityY[i] = this.emitterDy - GameUtil.nextRandom(this.spread) + GameUtil.nextRandom(this.spread);
            this.lifetime[i] = life;
            this.alive[i] = true;
            return;
        }
    }

    /**
     * Adds the velocity plus GameUtil.nextRandom(4) - 2 of jitter on each update; moveY does the
     * same vertically.
     */
    private void moveX(int i) {
        this.particleX[i] += this.velocityX[i] - 2 + GameUtil.nextRandom(4);
    }

    private void moveY(int i) {
        this.particleY[i] += this.velocityY[i] - 2 + GameUtil.nextRandom(4);
    }

    /**
     * The paired <= and >= tests hold only when both coordinates are exactly 0.
     */
    private boolean isAtOrigin(int i) {
        return this.particleX[i] <= 0 && this.particleX[i] >= 0 && this.particleY[i] <= 0 && this.particleY[i] >= 0;
    }

    /**
     * Bounds are inclusive on both sides, so a zone at x 0 with width 10 covers x 0 through 10.
     */
    private boolean isInZone(int zone, int particle) {
        return this.particleX[particle] <= this.zoneX[zone] + this.zoneWidth[zone]
                && this.particleX[particle] >= this.zoneX[zone]
                && this.particleY[particle] <= this.zoneY[zone] + this.zoneHeight[zone]
                && this.particleY[particle] >= this.zoneY[zone];
    }

    /**
     * The first switch on type updates the particles and the second draws them. A particle stays
     * alive while its age is at most its lifetime: with lifetime 5 it is drawn at ages 1 to 5, and
     * the sixth update frees it before drawing. Because age is raised before drawing, every drawn
     * particle has 1 <= age <= lifetime, so lifetime is at least 1 wherever it is divided by
     * below.
     */
    public final void render(Graphics g) {
        switch (this.type) {
            case 0:
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        for (int f = 0; f < this.zoneCount; f++) {
                            // Each zone the particle sits in gives a one-in-two chance per update
                            // of a push: velocityX gains nextRandom(6), and velocityY gains the
                            // difference of two draws.
                            if (isInZone(f, i) && GameUtil.nextRandom(2) == 0) {
                                this.velocityX[i] += GameUtil.nextRandom(6);
                                this.velocityY[i] += GameUtil.nextRandom(2) - GameUtil.nextRandom(2);
                            }
                        }
                        moveX(i);
                        moveY(i);
                        this.age[i]++;
                        if (this.age[i] > this.lifetime[i]) {
                            this.alive[i] = false;
                            this.age[i] = 0;
                        }
                    }
                }
                // tickCount rises once per render call, not once per particle.
                this.tickCount++;
                break;

            case 1:
            case 2:
            case 4:
            case 5:
            case 9:
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        moveX(i);
                        moveY(i);
                        this.age[i]++;
                        if (this.age[i] > this.lifetime[i]) {
                            this.alive[i] = false;
                            this.age[i] = 0;
                        }
                    }
                }
                this.tickCount++;
                break;

            case 6:
            case 8:
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        for (int f = 0; f < this.zoneCount; f++) {
                            // Zones are checked in order, so where zones overlap the last matching
                            // one sets the velocity.
                            if (isInZone(f, i)) {
                                this.velocityX[i] = this.zoneDx[f];
                                this.velocityY[i] = this.zoneDy[f];
                            }
                        }
                        moveX(i);
                        moveY(i);
                        this.age[i]++;
                        if (this.age[i] > this.lifetime[i]) {
                            this.alive[i] = false;
                            this.age[i] = 0;
                        }
                    }
                }
                this.tickCount++;
                break;

            case 7:
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        for (int f = 0; f < this.zoneCount; f++) {
                            if (isInZone(f, i)) {
                                this.velocityX[i] = this.zoneDx[f];
                                this.velocityY[i] = this.zoneDy[f];
                            }
                        }
                        // Type 7 moves by velocity alone, with no random jitter.
                        this.particleX[i] += this.velocityX[i];
                        this.particleY[i] += this.velocityY[i];
                        this.age[i]++;
                        if (this.age[i] > this.lifetime[i]) {
                            this.alive[i] = false;
                            this.age[i] = 0;
                        }
                    }
                }
                this.tickCount++;
                break;
        }

        // Rendering
        switch (this.type) {
            case 0:
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        g.setColor(this.particleColor[i]);
                        if (!this.looping || !isAtOrigin(i)) {
                            // Type 0 draws one pixel per particle, in its own color, at its raw
                            // coordinates.
                            g.fillRect(this.particleX[i], this.particleY[i], 1, 1);
                        }
                    }
                }
                return;

            case 1:
                g.setColor(this.color);
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.fillRect(this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, this.size, this.size);
                            }
                        } else {
                            // Converts the square's top-left world position with
                            // GameWorld.toScreenX and GameWorld.toScreenY.
                            g.fillRect(GameWorld.toScreenX(this.particleX[i] - this.size / 2), GameWorld.toScreenY(this.particleY[i] - this.size / 2), this.size, this.size);
                        }
                    }
                }
                return;

            case 2:
                g.setColor(this.color);
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.fillRect(GameWorld.toScreenX(this.particleX[i]) - this.size / 2, GameWorld.toScreenY(this.particleY[i]) - this.size / 2, this.size, this.size);
                            }
                        } else {
                            // Draws a translucent square that shrinks and fades with age. With
                            // lifetime 10 and age 1 the side is size + 5 * 9 / 10 = size + 4 and
                            // the alpha is 255 - (25 - 1) * 1 = 231. At age 10 the side is size
                            // and the alpha is 255 - 240 = 15.
                            GameScreen.fillRectAlpha(g, GameWorld.toScreenX(this.particleX[i]) - this.size / 2, GameWorld.toScreenY(this.particleY[i]) - this.size / 2, this.size + 5 * (this.lifetime[i] - this.age[i]) / this.lifetime[i], this.size + 5 * (this.lifetime[i] - this.age[i]) / this.lifetime[i], 255 - (255 / this.lifetime[i] - 1) * this.age[i], this.color);
                        }
                    }
                }
                return;

            case 4:
                g.setColor(this.color);
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.drawLine(this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2);
                            }
                        } else {
                            // Draws a streak from the particle back along the emitter velocity, in
                            // raw coordinates.
                            g.drawLine(this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, this.particleX[i] - this.size / 2 - this.emitterDx, this.particleY[i] - this.size / 2 - this.emitterDy);
                        }
                    }
                }
                return;

            case 5:
                g.setColor(this.color);
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.fillRect(GameWorld.toScreenX(this.particleX[i]) - this.size / 2, GameWorld.toScreenY(this.particleY[i]) - this.size / 2, this.size, this.size);
                            }
                        } else {
                            // Uses the same fading alpha as type 2, but at a fixed size, in raw
                            // coordinates and with each particle's own color.
                            GameScreen.fillRectAlpha(g, this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, this.size, this.size, 255 - (255 / this.lifetime[i] - 1) * this.age[i], this.particleColor[i]);
                        }
                    }
                }
                return;

            case 6:
                g.setColor(this.color);
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.fillRect(this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, this.size, this.size);
                            }
                        } else {
                            // The frame index 8 * age / lifetime is computed left to right and
                            // runs from 0 to 8 as the particle ages; multiplied by 9 it gives the
                            // source offset passed along with 9 and 10. With lifetime 16 at age 4
                            // the index is 32 / 16 = 2, so the offset is 18.
                            Achievements.drawImageRegion(g, this.image, this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, 0 + 8 * this.age[i] / this.lifetime[i] * 9, 0, 9, 10);
                        }
                    }
                }
                return;

            case 7:
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.fillRect(this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, this.size, this.size);
                            }
                        } else {
                            // The frame index runs from 4 to 8: with lifetime 8 at age 2 it is 4 +
                            // 8 / 8 = 5, so the offset is 45.
                            Achievements.drawImageRegion(g, this.image, this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, (4 + 4 * this.age[i] / this.lifetime[i]) * 9, 0, 9, 10);
                        }
                    }
                }
                return;

            case 8:
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.fillRect(this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, this.size, this.size);
                            }
                        } else {
                            if (!isAtOrigin(i)) {
                                // The frame index runs from 6 to 10, and a particle at exactly (0,
                                // 0) is not drawn in this branch either.
                                Achievements.drawImageRegion(g, this.image, this.particleX[i] - this.size / 2, this.particleY[i] - this.size / 2, (6 + 4 * this.age[i] / this.lifetime[i]) * 9, 0, 9, 10);
                            }
                        }
                    }
                }
                break;

            case 9:
                g.setColor(this.color);
                for (int i = 0; i < this.maxParticles; i++) {
                    if (this.alive[i]) {
                        if (this.looping) {
                            if (!isAtOrigin(i)) {
                                g.fillRect(GameWorld.toScreenX(this.particleX[i] - this.size / 2), GameWorld.toScreenY(this.particleY[i] - this.size / 2), this.size, this.size);
                            }
                        } else {
                            // Both branches draw the same world-converted square; only the looping
                            // branch skips the origin.
                            g.fillRect(GameWorld.toScreenX(this.particleX[i] - this.size / 2), GameWorld.toScreenY(this.particleY[i] - this.size / 2), this.size, this.size);
                        }
                    }
                }
                return;
        }
    }

    /**
     * After this call, the image-drawing branches of types 6 to 8 pass null to
     * Achievements.drawImageRegion until setImage is called again.
     */
    public final void clearImage() {
        this.image = null;
    }
}
