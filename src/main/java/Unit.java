/*
 * Draws a unit's current animation frame and tests its boxes against other units. Animation rows
 * from the shared SpriteLoader hold the frame count at 1, a stride flag at 2, a transform at 3 and
 * frame indices from 4. Frame rows hold the piece and rect counts at 1 and 2, then four ints per
 * piece from index 8, then four per rect. Each piece or rect is mapped by the animation's
 * transform, mirrored when flipped, then offset by the screen position set through
 * updateScreenPosFor.
 */
import javax.microedition.lcdui.Graphics;

// Base of Actor: one unit's sprite, animation state, facing, screen position and boxes.
// The SpriteLoader holds the data of one kind and is shared; the state here is per unit.
public class Unit {
    // MIDP transforms 0..7 as x' = a x + b y, y' = c x + d y
    private static final int[][] TRANSFORMS = {
        { 1, 0, 0, 1 }, { 1, 0, 0, -1 }, { -1, 0, 0, 1 }, { -1, 0, 0, -1 },
        { 0, 1, 1, 0 }, { 0, -1, 1, 0 }, { 0, 1, -1, 0 }, { 0, -1, -1, 0 }
    };

    public SpriteLoader spriteData;
    public int stepCount;
    public int stateTicks;
    public int boxLeft;
    public int boxRight;
    public int height;
    public int boxBottom;

    private int animation;
    private int frame;
    private boolean flipped;
    private boolean active;
    private int screenX;
    private int screenY;
    /**
     * Scratch output of transformRect as x, y, width, height; every drawSprite piece and loadRect
     * call overwrites it.
     */
    private final int[] rect = new int[4];

    public final void setSprite(SpriteLoader sprite) {
        spriteData = sprite;
        animation = 0;
        frame = 0;
    }

    public final void setAnimation(int animation) {
        this.animation = animation;
        frame = 0;
    }

    public final int getAnimation() {
        return animation;
    }

    public final int getFrameCount() {
        if (spriteData == null || spriteData.animationData == null) {
            return 1;
        }
        return spriteData.animationData[animation][1];
    }

    public final boolean isLastFrame() {
        return frame >= getFrameCount() - 1;
    }

    public final void nextFrame() {
        frame++;
    }

    public final void setFrame(int frame) {
        this.frame = frame;
    }

    public final void resetAnimation() {
        frame = 0;
    }

    public final boolean isFlipped() {
        return flipped;
    }

    public final void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public final boolean isActive() {
        return active;
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    public final void setCollisionBox(int left, int right, int top, int bottom) {
        boxLeft = left;
        boxRight = right;
        // The top extent is stored in height; intersects reads it as the distance above the feet
        // point.
        height = top;
        boxBottom = bottom;
    }

    public final void updateScreenPosFor(int x, int y) {
        screenX = x;
        screenY = y;
    }

    public final void drawSprite(Graphics graphics) {
        int[] data = currentFrame();
        if (data == null || spriteData.clipRects == null || spriteData.spriteImage == null) {
            return;
        }
        int transform = frameTransform();
        // Each piece is four ints: clip index, x offset, y offset, piece transform.
        for (int i = 0, p = 8; i < data[1]; i++, p += 4) {
            int[] clip = spriteData.clipRects[data[p]];
            // Piece transforms 4 to 7 swap axes, so the clip's width and height are exchanged to
            // size the placed piece.
            boolean swap = data[p + 3] >= 4;
            transformRect(transform, data[p + 1], data[p + 2], swap ? clip[3] : clip[2], swap ? clip[2] : clip[3]);
            graphics.drawRegion(spriteData.spriteImage, clip[0], clip[1], clip[2], clip[3], compose(transform, data[p + 3]),
                    screenX + rect[0], screenY + rect[1], Graphics.TOP | Graphics.LEFT);
        }
    }

    // Collision boxes around the feet point
    public final boolean intersects(Unit other) {
        // Edges compare with <=, so boxes that only touch count as overlapping, unlike the strict
        // test in hitTest.
        return screenX - boxLeft <= other.screenX + other.boxRight && other.screenX - other.boxLeft <= screenX + boxRight
                && screenY - height <= other.screenY + other.boxBottom && other.screenY - other.height <= screenY + boxBottom;
    }

    // The other unit's frame rect otherRect against this unit's frame rect thisRect
    public final boolean hitTest(Unit other, int otherRect, int thisRect, int type) {
        // Each unit writes its own rect array, so loading other first and this second keeps both
        // results; a rect index past the frame's count fails the test.
        return other.loadRect(otherRect) && loadRect(thisRect)
                && rect[0] < other.rect[0] + other.rect[2] && other.rect[0] < rect[0] + rect[2]
                && rect[1] < other.rect[1] + other.rect[3] && other.rect[1] < rect[1] + rect[3];
    }

    private boolean loadRect(int index) {
        int[] data = currentFrame();
        if (data == null || index >= data[2]) {
            return false;
        }
        // Rects follow the pieces, e.g. with 3 pieces rect 1 starts at 8 + 12 + 4 = 24.
        int p = 8 + (data[1] << 2) + (index << 2);
        transformRect(frameTransform(), data[p], data[p + 1], data[p + 2], data[p + 3]);
        rect[0] += screenX;
        rect[1] += screenY;
        return true;
    }

    private int[] currentFrame() {
        if (spriteData == null || spriteData.animationData == null) {
            return null;
        }
        int[] part = spriteData.animationData[animation];
        // With stride flag 1 the frame indices sit in pairs, so frame 3 reads part[10]; otherwise
        // part[7].
        return spriteData.frameData[part[4 + (part[2] == 1 ? frame << 1 : frame)]];
    }

    // The animation's transform, mirrored when the unit faces left
    private int frameTransform() {
        int transform = spriteData.animationData[animation][3];
        return flipped ? compose(2, transform) : transform;
    }

    private void transformRect(int transform, int x, int y, int w, int h) {
        int[] m = TRANSFORMS[transform];
        int x1 = m[0] * x + m[1] * y;
        int x2 = m[0] * (x + w) + m[1] * (y + h);
        int y1 = m[2] * x + m[3] * y;
        int y2 = m[2] * (x + w) + m[3] * (y + h);
        // Minimum and absolute difference keep the origin top-left after a negation: transform 2
        // with x 3, w 10 gives x1 -3, x2 -13, so x -13, width 10.
        rect[0] = Math.min(x1, x2);
        rect[1] = Math.min(y1, y2);
        rect[2] = Math.abs(x2 - x1);
        rect[3] = Math.abs(y2 - y1);
    }

    private static int compose(int outer, int inner) {
        int[] f = TRANSFORMS[outer];
        int[] p = TRANSFORMS[inner];
        // Finds the transform whose matrix is outer times inner, e.g. compose(2, 2) gives the
        // identity, 0, so a mirrored piece on a flipped unit draws unmirrored.
        for (int t = 0; t < 8; t++) {
            int[] m = TRANSFORMS[t];
            if (m[0] == f[0] * p[0] + f[1] * p[2] && m[1] == f[0] * p[1] + f[1] * p[3]
                    && m[2] == f[2] * p[0] + f[3] * p[2] && m[3] == f[2] * p[1] + f[3] * p[3]) {
                return t;
            }
        }
        return 0;
    }
}
