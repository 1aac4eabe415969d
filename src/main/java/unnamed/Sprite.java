/*
 * Loads images into Sprite objects and draws their frames, regions and digit sequences with MIDP
 * Graphics. load returns a cached Sprite by file name or builds one, refreshing lastUsed on every
 * call. The constructor reads either a plain PNG, treated as one region and one frame, or a packed
 * file with region, frame and part tables. Image memory is charged to MemoryTracker, or to the
 * shared memoryBudget when ImageMemory is set; allocation calls cache.evict until the request
 * fits, and release gives the bytes back. A frame is a list of parts, each a region or a nested
 * frame, and drawComposite walks them while composeStack holds the transforms of the enclosing
 * levels.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements Animatable {
    /**
     * Indexed by the transform numbers used in frame parts and drawRegion; each entry is what
     * Graphics.drawRegion receives as its transform.
     */
    public static final int[] TRANSFORMS = {
        0, 5, 3,
        6, 2, 7,
        1, 4
    };
    /**
     * Nine anchors indexed 0 to 8, running clockwise from top-left with 8 as the centre;
     * flipOffsetX and flipOffsetY use the same numbering.
     */
    private static int[] ANCHORS = {
        Graphics.TOP | Graphics.LEFT,
        Graphics.TOP | Graphics.HCENTER,
        Graphics.TOP | Graphics.RIGHT,
        Graphics.VCENTER | Graphics.RIGHT,
        Graphics.BOTTOM | Graphics.RIGHT,
        Graphics.BOTTOM | Graphics.HCENTER,
        Graphics.BOTTOM | Graphics.LEFT,
        Graphics.VCENTER | Graphics.LEFT,
        Graphics.VCENTER | Graphics.HCENTER
    };
    /**
     * Scratch pixels for fillRgb, sized by the EffectBuffer variable; it stays null when that
     * value is zero or less.
     */
    private static int[] effectScratch;
    private static ResourceCache cache;
    /**
     * Bytes still free for images when ImageMemory is set; allocateMemory lowers it and freeMemory
     * raises it.
     */
    private static int memoryBudget;
    /**
     * Save stack for tempValue, used by pushValue and popValue; it has 16 slots, and stackTop is
     * the next free one.
     */
    private static int[] attributeStack;
    private static int stackTop;
    private static int tempValue;
    /**
     * Slot 0 counts the transforms pushed and the rest hold them, so nine fit.
     */
    private static int[] composeStack;

    static {
        cache = new ResourceCache();
        MemoryTracker.track(cache);
        attributeStack = new int[16];
        stackTop = 0;
        composeStack = new int[10];
    }

    public static void initMemory() {
        // ImageMemory is in kilobytes, so 512 gives a budget of 524288 bytes.
        memoryBudget = Variables.getInt("ImageMemory") << 10;
        int effectBufferSize = Variables.getInt("EffectBuffer");
        if (effectBufferSize <= 0) {
            return;
        }
        // Four bytes per int are recorded with MemoryTracker before the array is made.
        MemoryTracker.track(effectBufferSize << 2);
        effectScratch = new int[effectBufferSize];
    }

    private static synchronized void awaitMemory(int bytesNeeded) {
        // Only waits for room and charges nothing; the caller later allocates the real size.
        while (memoryBudget < bytesNeeded) {
            cache.evict(1);
        }
    }

    private static synchronized void allocateMemory(int bytesAllocated) {
        // Evicts until the request fits, then charges it; the method is synchronized, like
        // freeMemory, so the check and the subtraction stay together.
        while (memoryBudget < bytesAllocated) {
            cache.evict(1);
        }
        memoryBudget -= bytesAllocated;
    }

    private static synchronized void freeMemory(int bytesReleased) {
        memoryBudget += bytesReleased;
    }

    public static int getMemoryBudget() {
        return memoryBudget;
    }

    public static void pushValue() {
        attributeStack[stackTop++] = tempValue;
    }

    public static void popValue() {
        tempValue = attributeStack[--stackTop];
    }

    public static void fillRgb(Graphics graphics, int x, int y, int width, int height, int color) {
        // Clips the rectangle to the screen. For x = -20, width 100 and ScreenW 240, visibleWidth
        // is 80, starting at column 0; a fill that lies fully off-screen draws nothing.
        int visibleWidth = Math.min(x + width, Variables.getInt("ScreenW")) - Math.max(0, x);
        if (visibleWidth <= 0) {
            return;
        }
        int fillHeight = Math.min(y + height, Variables.getInt("ScreenH")) - Math.max(0, y);
        if (fillHeight <= 0) {
            return;
        }
        // Fills only as many rows as effectScratch holds and draws that strip repeatedly. With
        // 1000 scratch ints and visibleWidth 300, visibleHeight is 3, so a fillHeight of 10 draws
        // strips of 3, 3, 3 and 1 rows. Requires initMemory to have created effectScratch.
        int visibleHeight = Math.min(effectScratch.length / visibleWidth, fillHeight);
        int bufferPixels = visibleWidth * visibleHeight;
        for (int i = 0; i < bufferPixels; i++) {
            effectScratch[i] = color;
        }
        int clampedX = Math.max(0, x);
        int clampedY = Math.max(0, y);
        for (int row = 0; row < fillHeight; row += visibleHeight) {
            // scanlength equals visibleWidth, and true keeps the color's alpha channel.
            graphics.drawRGB(effectScratch, 0, visibleWidth, clampedX, clampedY + row, visibleWidth, Math.min(fillHeight - row, visibleHeight), true);
        }
    }

    /**
     * direction uses the ANCHORS numbering. 1, 8 and 5 centre horizontally; 2, 3 and 4
     * right-align. For example, direction 2 with frameSize 30 gives -30.
     */
    public static int flipOffsetX(int direction, int frameSize) {
        if (direction == 1 || direction == 8 || direction == 5) {
            return -frameSize / 2;
        } else if (direction == 2 || direction == 3 || direction == 4) {
            return -frameSize;
        }
        return 0;
    }

    /**
     * Uses the same numbering as flipOffsetX: 7, 8 and 3 centre vertically, and 6, 5 and 4
     * bottom-align; direction 5 with frameSize 20 gives -20.
     */
    public static int flipOffsetY(int direction, int frameSize) {
        if (direction == 7 || direction == 8 || direction == 3) {
            return -frameSize / 2;
        } else if (direction == 6 || direction == 5 || direction == 4) {
            return -frameSize;
        }
        return 0;
    }

    public static final int transformDirection(int[] transformStack, int direction) {
        // transformStack[0] holds the count. Entries are applied from the last pushed down to slot
        // 1, and zeros are skipped. A direction of 2, 4 or 6 is combined with the entry by the
        // cases below; any other direction is replaced by the entry. For example, stack {2, 2, 4}
        // starting at 0 gives 4 after entry 4, then 6 after entry 2.
        int count = transformStack[0];
        int transform;
        for (int i = count; i > 0; i--) {
            transform = transformStack[i];
            if (transform == 0) {
                continue;
            }
            switch (direction) {
                case 2:
                    if (transform == 4) {
                        direction = 6;
                        break;
                    } else if (transform == 2) {
                        direction = 0;
                        break;
                    }
                    direction = 4;
                    break;
                case 4:
                    if (transform == 4) {
                        direction = 0;
                        break;
                    } else if (transform == 2) {
                        direction = 6;
                        break;
                    }
                    direction = 2;
                    break;
                case 6:
                    if (transform == 4) {
                        direction = 2;
                        break;
                    } else if (transform == 2) {
                        direction = 4;
                        break;
                    }
                    direction = 0;
                    break;
                default:
                    direction = transform;
                    break;
            }
        }
        return direction;
    }

    public static Sprite load(String name) {
        Sprite sprite = (Sprite) cache.get(name);
        if (sprite == null) {
            // A miss decodes the file now; the constructor throws ScriptException if it cannot.
            sprite = new Sprite(name);
            System.gc();
            cache.put(sprite);
        }
        // Stamped on every load, cache hits included; isExpired turns true once Clock.now() moves
        // past this value.
        sprite.lastUsed = Clock.now();
        return sprite;
    }
    private int height;
    private int width;
    private String fileName;
    private boolean hasAlpha;
    private Image image;
    private int memoryBytes;
    private int imageMemoryBytes;
    private short[] regions;
    private short[] frames;
    private short[] partRegions;
    private int lastUsed;

    private Sprite(String fileName) {
        this.fileName = fileName;
        try {
            DataInputStream in = Util.openResource(fileName);
            // A PNG becomes a single region covering the whole image, drawn as frame 0.
            if (fileName.endsWith(".png")) {
                // A screen's worth (ScreenW * ScreenH) is reserved or awaited before decoding but
                // is not charged: a reserve is given back once the image is decoded.
                int screenPixels = Variables.getInt("ScreenW") * Variables.getInt("ScreenH");
                if (Variables.getInt("ImageMemory") == 0) {
                    MemoryTracker.reserve(screenPixels);
                } else {
                    awaitMemory(screenPixels);
                }
                image = Image.createImage(in);
                in.close();
                height = image.getHeight();
                width = image.getWidth();
                hasAlpha = true;
                // Four bytes per pixel with alpha, so a 100 by 50 image costs 20000 bytes.
                int imageBytes = width * height * (hasAlpha ? 4 : Variables.getInt("PixelByte"));
                // With ImageMemory 0 the cost is tracked globally and counted in getMemorySize;
                // otherwise it is charged to the budget and handed back by release.
                if (Variables.getInt("ImageMemory") == 0) {
                    memoryBytes += imageBytes;
                    MemoryTracker.release(screenPixels);
                    MemoryTracker.track(imageBytes);
                } else {
                    imageMemoryBytes += imageBytes;
                    allocateMemory(imageBytes);
                }
                // Region 0 is the whole image. Frame 0 starts at part 0, is width by height, and
                // has one part, which draws region 0 at 0,0 untransformed.
                regions = new short[4];
                regions[2] = (short) width;
                regions[3] = (short) height;
                frames = new short[6];
                frames[3] = (short) width;
                frames[4] = (short) height;
                frames[5] = 1;
                partRegions = new short[4];
                return;
            }
            // packed format: magic 100, size, alpha flag, region/frame/part tables, masked image bytes
            if (in.readInt() != 100) {
                throw new RuntimeException();
            }
            width = in.readInt();
            height = in.readInt();
            hasAlpha = in.readBoolean();
            int regionCount = in.readShort();
            int frameCount = in.readShort();
            int partRegionCount = in.readShort();
            // Every table entry is a 2-byte short: regions and parts take 4 shorts each, and
            // frames take 6. For 3 regions, 2 frames and 5 parts that is 24 + 24 + 40 = 88 bytes.
            int tableBytes = (regionCount << 2 << 1) + (frameCount * 6 << 1) + (partRegionCount << 2 << 1);
            memoryBytes += tableBytes;
            MemoryTracker.track(tableBytes);
            regions = new short[regionCount << 2];
            for (int i = 0; i < regionCount; i++) {
                int index = i << 2;
                regions[index] = in.readShort();
                regions[index + 1] = in.readShort();
                regions[index + 2] = in.readShort();
                regions[index + 3] = in.readShort();
            }
            // In each frame record, slot 0 is the first part's index into partRegions, slots 3 and
            // 4 are width and height, and slot 5 is the part count.
            frames = new short[frameCount * 6];
            for (int i = 0; i < frameCount; i++) {
                int index = i * 6;
                frames[index] = in.readShort();
                frames[index + 1] = in.readShort();
                frames[index + 2] = in.readShort();
                frames[index + 3] = in.readShort();
                frames[index + 4] = in.readShort();
                frames[index + 5] = in.readShort();
            }
            // Each part is an id, x, y and a transform index; a negative id names a nested frame.
            partRegions = new short[partRegionCount << 2];
            for (int i = 0; i < partRegionCount; i++) {
                int index = i << 2;
                partRegions[index] = in.readShort();
                partRegions[index + 1] = in.readShort();
                partRegions[index + 2] = in.readShort();
                partRegions[index + 3] = in.readShort();
            }
            int imageBytes = width * height * (hasAlpha ? 4 : Variables.getInt("PixelByte"));
            if (Variables.getInt("ImageMemory") == 0) {
                memoryBytes += imageBytes;
                MemoryTracker.track(imageBytes);
            } else {
                imageMemoryBytes += imageBytes;
                allocateMemory(imageBytes);
            }
            // The image bytes follow, prefixed with their length; before decoding, they are passed
            // to Util.xorBytes with the decimal text of that length.
            int length = in.readInt();
            MemoryTracker.reserve(length);
            byte[] imageData = new byte[length];
            in.readFully(imageData);
            in.close();
            Util.xorBytes(imageData, String.valueOf(length).getBytes());
            image = Image.createImage(imageData, 0, imageData.length);
            return;
        } catch (Exception e) {
            // Any read or decode error, including a wrong magic number, ends as ScriptException
            // code 1 naming the file.
            e.printStackTrace();
            throw new ScriptException(1, "Don't load image " + fileName);
        }
    }

    public final int getMemorySize() {
        return memoryBytes;
    }

    public final boolean isExpired() {
        return lastUsed < Clock.now();
    }

    /**
     * Only imageMemoryBytes goes back to memoryBudget; memoryBytes is simply reset to 0.
     */
    public final void release() {
        image = null;
        regions = null;
        frames = null;
        partRegions = null;
        memoryBytes = 0;
        freeMemory(imageMemoryBytes);
        imageMemoryBytes = 0;
    }

    public final int getFrameWidth(int frameIndex) {
        // Width and height sit in slots 3 and 4 of the six-short frame record.
        return frames[frameIndex * 6 + 3];
    }

    public final int getFrameHeight(int frameIndex) {
        return frames[frameIndex * 6 + 4];
    }

    /**
     * A loaded image is immutable, so the first call swaps in a mutable copy that scripts can draw
     * into; a mutable image is opaque, so its transparent pixels turn white.
     */
    public final Object getImage() {
        if (!image.isMutable()) {
            Image copy = Image.createImage(width, height);
            copy.getGraphics().drawImage(image, 0, 0, 0);
            image = copy;
        }
        return image;
    }

    public final void drawFrame(Graphics graphics, int frameIndex, int x, int y, int effectIndex) {
        // Odd effect indexes are refused; an even nonzero one becomes the outermost transform for
        // the whole frame.
        if ((effectIndex & 1) == 1) {
            throw new ScriptException(2, "Don't support paramert");
        }
        // Resets the count so each call starts from an empty stack.
        composeStack[0] = 0;
        if (effectIndex != 0) {
            composeStack[++composeStack[0]] = effectIndex;
        }
        drawComposite(graphics, frameIndex, x, y);
    }

    public final void drawSequence(Graphics graphics, int number, boolean withSign, int spacing, int x, int y, int anchor) {
        // digits[0] is the digit count, and the digits start at index 2. Every glyph is frame 0's
        // size, and step is that width plus spacing.
        int[] digits = Util.intToDigits(number);
        int count = digits[0];
        int step = getFrameWidth(0) + spacing;
        // Total width is the glyph count times step, minus one spacing. For -42 drawn with its
        // sign as two digits, width 8 and spacing 2 give 3 glyphs of step 10, so 28; anchor 5 then
        // moves x by -14 and y up by frame 0's height.
        x += flipOffsetX(anchor, (count + (withSign && number != 0 ? 1 : 0)) * step - spacing);
        y += flipOffsetY(anchor, getFrameHeight(0));
        if (withSign) {
            if (number != 0) {
                // Region 10 is drawn for a positive number and 11 for a negative one; zero gets no
                // sign glyph.
                drawPart(graphics, 10 + (number > 0 ? 0 : 1), x, y, 0);
                x += step;
            }
        }
        for (int i = 0; i < count; i++) {
            drawPart(graphics, digits[i + 2], x, y, 0);
            x += step;
        }
    }

    /**
     * Draws the region at x, y with the first TRANSFORMS entry and anchor 0.
     */
    private void drawPart(Graphics graphics, int regionIndex, int x, int y, int transformFlag) {
        int offset = regionIndex << 2;
        short srcX = regions[offset];
        short srcY = regions[offset + 1];
        short width = regions[offset + 2];
        short height = regions[offset + 3];
        graphics.drawRegion(image, srcX, srcY, width, height, TRANSFORMS[0], x, y, 0);
    }

    /**
     * anchorIndex selects from ANCHORS (0..8); transformIndex selects from TRANSFORMS (0..7).
     */
    public final void drawRegion(Graphics g, int srcX, int srcY, int width, int height, int x, int y, int anchorIndex, int transformIndex) {
        g.drawRegion(image, srcX, srcY, width, height, TRANSFORMS[transformIndex], x, y, ANCHORS[anchorIndex]);
    }
    /**
     * Shared scratch for drawComposite; a nested call overwrites them, but each value is read into
     * the call's arguments before recursing.
     */
    private static int offsetX;
    private static int offsetY;

    private void drawComposite(Graphics graphics, int frameIndex, int relX, int relY) {
        int offset = frameIndex * 6;
        // This frame's parts sit in partRegions from start onward, four shorts each, so end lies
        // four times the part count further on.
        int start = frames[offset];
        int end = start + (frames[offset + 5] << 2);
        for (int part = start; part < end; part += 4) {
            int id = partRegions[part];
            int partX = partRegions[part + 1];
            int partY = partRegions[part + 2];
            int transformIdx = partRegions[part + 3];
            if (id < 0) {
                // a negative id refers to a nested frame
                int direction = transformDirection(composeStack, 0);
                switch (direction) {
                    default:
                        break;
                    case 0:
                        offsetX = partX;
                        offsetY = partY;
                        break;
                    case 2:
                        offsetX = -partX;
                        offsetY = -partY;
                        break;
                    case 4:
                        offsetX = -partX;
                        offsetY = partY;
                        break;
                    case 6:
                        offsetX = partX;
                        offsetY = -partY;
                        break;
                }
                // A nonzero transform is pushed for the nested frame's parts and popped
                // afterwards, so sibling parts see the stack unchanged. Id -1 draws frame 0, and
                // -2 draws frame 1.
                if (transformIdx != 0) {
                    composeStack[++composeStack[0]] = transformIdx;
                    drawComposite(graphics, -id - 1, relX + offsetX, relY + offsetY);
                    composeStack[0]--;
                } else {
                    drawComposite(graphics, -id - 1, relX + offsetX, relY + offsetY);
                }
            } else {
                int regionOffset = id << 2;
                int srcX = regions[regionOffset];
                int srcY = regions[regionOffset + 1];
                int regionWidth = regions[regionOffset + 2];
                int regionHeight = regions[regionOffset + 3];
                // Combines the part's own transform with every enclosing one to choose the
                // TRANSFORMS entry.
                int direction = transformDirection(composeStack, transformIdx);
                int currentY = partY;
                int currentX = partX;
                offsetX = partX;
                offsetY = currentY;
                // Mirrors the part position through each enclosing level, last pushed first,
                // subtracting the region size so the mirrored top-left corner stays correct. With
                // one level of 4, x = 5 and width 10, offsetX becomes -15, so the region spans -15
                // to -5.
                for (int level = composeStack[0]; level > 0; level--) {
                    switch (composeStack[level]) {
                        default:
                            break;
                        case 0:
                            offsetX = currentX;
                            offsetY = currentY;
                            break;
                        case 2:
                            offsetX = -currentX - regionWidth;
                            offsetY = -currentY - regionHeight;
                            break;
                        case 4:
                            offsetX = -currentX - regionWidth;
                            offsetY = currentY;
                            break;
                        case 6:
                            offsetX = currentX;
                            offsetY = -currentY - regionHeight;
                            break;
                    }
                    currentX = offsetX;
                    currentY = offsetY;
                }
                graphics.drawRegion(image, srcX, srcY, regionWidth, regionHeight, TRANSFORMS[direction], relX + offsetX, relY + offsetY, 0);
            }
        }
    }

    /**
     * Compares fileName with the argument itself, so a Sprite equals the String of its file name,
     * which is how cache lookups by name match it.
     */
    public final boolean equals(Object name) {
        return fileName.equals(name);
    }
}
