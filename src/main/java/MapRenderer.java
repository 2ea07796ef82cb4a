/*
 * Draws a vertically scrolling map four cells wide, scene sprites and a status block with the
 * lcdui Graphics API, cutting every picture out of three images that loadImages fetches.
 * drawLayout walks the table that layouts selects for a level number and puts its last row at the
 * screen bottom, offset by scrollY. For each visible cell it draws floor crops, overlays and
 * items, and along the way it records scene sprites in sceneSprites for drawSceneSprite and
 * updates spikeX, spikeY, hookX and hookY. Item cells keep their state inside the static tables: a
 * hit detected from the attack state in MainCanvas and Battle adds 20 to the code, a finished
 * animation adds another 20, and resetAnimation subtracts these offsets again. loadImages must run
 * before any draw call, because all three image fields start null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Most tables and state are static, so every MapRenderer instance draws from and edits the same
 * level data. Only rowY, uiImage, hudRects and hudIcons belong to an instance.
 */
public class MapRenderer {
    /**
     * Each level table lists rows from top to bottom, four cells per row, and drawLayout puts the
     * last row at the screen bottom, so raising scrollY moves rows down and brings earlier rows
     * into view. drawLayout edits item codes in these arrays in place, so a changed code stays
     * changed across calls and instances until resetAnimation runs. This table is index 6 of
     * layouts, and its row 5 holds codes 15 to 18, including the only 16 and 18 cells.
     */
    static byte[][] level7Tiles = {
        {4,4,4,4},
        {4,4,4,4},
        {4,4,4,4},
        {12,4,4,11},
        {4,4,4,4},
        {15,16,17,18},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,10,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,10,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3}
    };

    /**
     * Index 0 of layouts: 24 rows with -2 and -3 on the outer columns and floor 1 between them,
     * plus item codes 10 and 13. It holds no scene sprite codes.
     */
    static byte[][] level1Tiles = {
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,10,13,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,10,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,10,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3},
        {-2,1,1,-3}
    };

    /**
     * Index 1 of layouts, drawn with the 8-entry sceneSprites array. Apart from items 11 and 12,
     * every cell is 4, -5 or -6.
     */
    static byte[][] level2Tiles = {
        {4,4,4,4},
        {-5,4,4,-5},
        {-5,4,4,-5},
        {12,4,4,11},
        {4,4,4,4},
        {-6,-6,-6,-5},
        {4,4,4,4},
        {4,4,4,4},
        {4,4,4,-6},
        {4,4,-6,-6},
        {4,4,4,4},
        {4,4,4,11},
        {4,4,4,4},
        {-6,-5,4,4},
        {4,4,4,4},
        {4,4,4,4},
        {11,-6,-6,4},
        {4,4,4,4},
        {4,4,4,4},
        {-5,4,4,-5},
        {-6,4,4,-6},
        {4,4,4,4},
        {4,4,4,4}
    };

    /**
     * Index 2 of layouts: floor code 3 mixed with 93 crops and -9 overlay cells. Codes 0 and 2 add
     * the spriteRects[1] picture, and the items use codes 14, 19 and 20.
     */
    static byte[][] level3Tiles = {
        {2,93,3,3},
        {0,3,93,-9},
        {3,93,0,3},
        {93,3,20,3},
        {3,3,3,2},
        {-9,3,3,93},
        {3,93,3,3},
        {0,3,3,19},
        {3,93,3,3},
        {93,3,3,3},
        {3,3,93,0},
        {93,3,3,3},
        {-9,14,3,93},
        {93,2,3,3},
        {93,93,3,3},
        {93,93,93,93},
        {93,93,3,2},
        {-9,3,14,93},
        {2,3,93,3},
        {3,93,93,3},
        {93,3,3,0},
        {93,93,93,-9},
        {2,3,93,-9},
        {3,93,93,2},
        {2,3,93,3},
        {3,93,93,3},
        {3,93,93,3}
    };

    /**
     * Index 3 of layouts, drawn with the 19-entry sceneSprites array for its -7 and -8 cells.
     * Floor code 5 carries 6 and 7 overlays and items 21 and 23.
     */
    static byte[][] level4Tiles = {
        {6,5,5,-7},
        {7,5,5,-8},
        {5,5,6,-7},
        {21,5,5,5},
        {5,5,5,6},
        {-8,5,5,23},
        {7,-7,5,5},
        {-7,6,5,5},
        {6,5,5,21},
        {5,5,5,5},
        {5,5,5,7},
        {5,5,5,5},
        {-8,5,5,5},
        {5,6,5,-8},
        {21,5,5,-7},
        {5,5,5,5},
        {5,5,5,6},
        {-8,7,5,5},
        {-7,5,5,21},
        {5,5,5,5},
        {5,5,5,6},
        {5,5,5,-7},
        {6,5,5,-8},
        {-8,5,5,7},
        {5,-7,5,5},
        {5,5,5,6},
        {5,5,5,5}
    };

    /**
     * Index 5 of layouts: the same shape as level1Tiles but bordered by -4, which draws the
     * floor-1 crop with the 96,96 crop on top.
     */
    static byte[][] level6Tiles = {
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,10,13,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,10,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,10,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4},
        {-4,1,1,-4}
    };

    /**
     * Index 4 of layouts: floor codes 8 and 9 with 94 and 95 decorations, and items 22 and 24.
     */
    static byte[][] level5Tiles = {
        {8,9,9,94},
        {9,9,9,9},
        {24,9,8,95},
        {9,9,9,9},
        {9,9,9,8},
        {9,9,9,9},
        {9,95,9,22},
        {94,8,9,9},
        {8,9,9,9},
        {9,9,9,9},
        {9,9,9,8},
        {9,95,22,9},
        {9,8,9,9},
        {9,9,9,94},
        {9,9,9,95},
        {9,9,9,8},
        {22,8,9,9},
        {94,9,9,9},
        {9,9,9,9},
        {9,95,9,8},
        {9,9,9,94},
        {8,9,9,95},
        {9,9,9,8},
        {9,95,9,8},
        {9,9,9,9},
        {9,9,9,94}
    };

    /**
     * The draw calls read each row as {width, height, source x, source y} inside bgImage. Rows 2
     * and 4 are the pictures drawSceneSprite uses. Rows 0, 1, 3 and 5 are overlays drawn by codes
     * 94/95, 0/2/8, 6 and 7.
     */
    static short[][] spriteRects = {
        {19,18,144,0},
        {31,25,163,0},
        {43,68,147,28},
        {22,18,190,34},
        {22,41,190,55},
        {52,34,144,96}
    };

    /**
     * Item pictures in itemImage, with rows read as {width, height, source x, source y}. Callers
     * subtract the row height from rowY - 13, so the 28 px row 0 and the 22 px rows share one
     * bottom edge. Row 1 is the look of item codes 12, 20, 23 and 24 before a hit, and row 3 is
     * their resting look after it. Rows 0, 2 and 3 are the frames of animFrames[2].
     */
    static short[][] bonusRects = {
        {24,28,0,44},
        {24,22,24,44},
        {24,22,48,44},
        {24,22,72,44},
        {24,22,96,44}
    };

    /**
     * Shadows cut from itemImage, drawn at the feet: row 0 under enemies, row 1 under the hero
     * and items. Rows are {x, y, width, height}. The tile code reads y, width and height of row 1
     * and supplies a fixed source x of 96.
     */
    static int[][] shadowRects = {
        {0,0,24,7},
        {0,8,24,7}
    };

    /**
     * Level numbers passed to drawLayout and resetAnimation index this array. Reordering it
     * changes which table a level number draws and which levels get scene sprite storage.
     */
    static byte[][][] layouts = {level1Tiles, level2Tiles, level3Tiles, level4Tiles, level5Tiles, level6Tiles, level7Tiles};
    /**
     * Source of every floor crop, overlay and scene sprite. It is null until loadImages runs.
     */
    static Image bgImage = null;
    /**
     * Source of item pictures and their shadows. It is null until loadImages runs.
     */
    static Image itemImage = null;

    /**
     * Scratch value that drawLayout overwrites for each cell. Being an instance field, it is not
     * shared between renderers the way the tables are.
     */
    int rowY = 0;
    final static int TILE_SIZE = 48;

    /**
     * Spike and hook positions are screen coordinates from the latest drawLayout pass in which
     * such a cell was visible. On frames where no such cell is on screen, they keep their old
     * values.
     */
    static int spikeX = 0;
    static int spikeY = 0;
    /**
     * hookX and hookY are the 18-cell counterparts of spikeX and spikeY: 28 px left of the cell's
     * start, with hookY at the row's bottom edge.
     */
    static int hookX = 0;
    static int hookY = 0;

    /**
     * Animation frame counters: one row per level number and one slot per finished animation,
     * selected by animCount. A level can finish only as many animations as its row has entries;
     * row 3 has five, the others four.
     */
    static int[][] frameIndex = {{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0},{0,0,0,0}};
    /**
     * Slot index into frameIndex[level]. Only a finishing animation raises it, and only
     * resetAnimation sets it back to 0. The value is not tied to any one level.
     */
    static int animCount = 0;

    /**
     * Frame sequences for the three item groups. Rows 0 and 1 hold frame numbers n that map to
     * itemImage at x = n % 5 * 24 and y = n / 5 * 22, so frame 7 is cut at 48, 22. Row 2 holds
     * bonusRects row indices instead.
     */
    static int[][] animFrames = {{0,2,3},{5,7,8,9},{0,2,3}};

    /**
     * Rows of {x, y, type} in the screen coordinates of the pass that wrote them. The type is -2
     * or -3, the values drawSceneSprite takes. The array stays as it was for levels other than 1,
     * 3 and 6, so scene sprite codes belong only in those tables.
     */
    static int[][] sceneSprites = null;
    /**
     * Number of rows written to sceneSprites. drawLayout only ever increases it.
     */
    static int sceneSpriteCount = 0;

    /**
     * HUD source image, loaded by loadImages. Unlike the other two images, it belongs to the
     * instance.
     */
    Image uiImage = null;
    short[][] hudRects = {
        {80,8,17,0},
        {80,8,0,21}
    };

    /**
     * HUD pictures in uiImage, read as {width, height, source x, source y}. Rows 0 and 1 frame the
     * two bars, and rows 3 to 6 are the icons chosen by heroType.
     */
    short[][] hudIcons = {
        {66,5,0,8},
        {66,3,0,13},
        {66,5,0,16},
        {30,11,66,9},
        {30,11,61,29},
        {30,11,0,29},
        {30,11,30,29}
    };

    /**
     * Draws one scene sprite from bgImage with its top-left corner at x and y. Type -2 draws the
     * 43x68 spriteRects[2] picture lifted so its bottom edge lands 30 px below y; a -5 cell stores
     * rowY - 34, which puts that bottom 4 px above the row's bottom edge. Every other type, such
     * as -3, draws the 22x41 spriteRects[4] picture without a shift.
     */
    public static void drawSceneSprite(Graphics g, int x, int y, int type){
        if(type == -2){
            MainCanvas.drawClippedImage(g, x, y - spriteRects[2][1] + 30, bgImage, spriteRects[2][2], spriteRects[2][3], spriteRects[2][0], spriteRects[2][1], 0);
        } else {
            MainCanvas.drawClippedImage(g, x, y, bgImage, spriteRects[4][2], spriteRects[4][3], spriteRects[4][0], spriteRects[4][1], 0);
        }
    }

    /**
     * Draws every visible cell of layouts[level] from the top row down and left to right, so lower
     * rows paint over higher ones where pictures overlap. The method also changes state: it
     * reallocates sceneSprites for three levels, appends scene sprites, moves the spike and hook
     * positions, advances item animations and raises item codes on a hit. Calling it twice in one
     * frame therefore runs animations and hit tests twice.
     */
    public void drawLayout(Graphics g, int scrollX, int scrollY, byte level){
        // sceneSprites is replaced only for levels 1, 3 and 6, the only tables holding scene
        // sprite codes (-5, -7, -8, 16, 18). Each size must cover the cells written: level2Tiles
        // has 8 cells of -5, and level7Tiles has one 16 and one 18. Rows skipped as off-screen
        // write no scene sprite. Entries go to index sceneSpriteCount, which this method does not
        // reset.
        if(level == 1) sceneSprites = new int[8][3];
        else if(level == 3) sceneSprites = new int[19][3];
        else if(level == 6) sceneSprites = new int[2][3];

        // y is a byte, so a table must stay under 128 rows; the tables here have at most 27.
        for(byte y = 0; y < layouts[level].length; y++){
            // Cells are visited in row order, so within a row the later cell wins where pictures
            // spill over, for example the 15 overlay shifted 8 px left.
            for(byte x = 0; x < layouts[level][y].length; x++){
                // rowY is the bottom edge of row y. The last row sits at SCREEN_H + scrollY and
                // each earlier row is 48 px higher. With the 24-row level1Tiles, row 0 lands at
                // SCREEN_H - 1104 + scrollY. The value depends only on y.
                rowY = MainCanvas.SCREEN_H - (layouts[level].length - 1 - y) * TILE_SIZE + scrollY;
                // skip rows that are outside the visible area
                if(rowY < -10 || rowY > MainCanvas.SCREEN_H + TILE_SIZE) continue;

                // tile codes raised by 20 mark items that were hit; resetAnimation restores them
                switch(layouts[level][y][x]){
                    case -2:
                        // Cells start 8 px left of x * TILE_SIZE + scrollX, so with scrollX 0,
                        // column 3 starts at x 136. Source rectangles use a literal 48, so
                        // changing TILE_SIZE moves cells without changing the crop.
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 0, 48, 48, 0);
                        break;
                    // Right-hand 48x48 crop at source 96, 0.
                    case -3:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 96, 0, 48, 48, 0);
                        break;
                    // These three codes share a two-layer cell. First comes a floor crop chosen by
                    // the code (-6 uses 0,96, -4 uses 48,0 and -9 uses 48,48), then the 96,96 crop
                    // is painted over it.
                    case -9:
                    case -6:
                    case -4:
                        if(layouts[level][y][x] == -6) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                        else if(layouts[level][y][x] == -4) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                        else MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 96, 96, 48, 48, 0);
                        break;
                    case -5:
                    case 4:
                    case 17:
                        // Only -5 records a scene sprite, 34 px above the row's bottom edge. 4 and
                        // 17 share the plain background.
                        if(layouts[level][y][x] == -5){
                            sceneSprites[sceneSpriteCount][0] = x * TILE_SIZE - 8 + scrollX;
                            sceneSprites[sceneSpriteCount][1] = rowY - 34;
                            sceneSprites[sceneSpriteCount][2] = -2;
                            sceneSpriteCount++;
                        }
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                        break;
                    // Floor 48,48 with the spriteRects[1] picture at the cell's top-left corner.
                    case 0:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, spriteRects[1][2], spriteRects[1][3], spriteRects[1][0], spriteRects[1][1], 0);
                        break;
                    case 1:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                        break;
                    // Same floor and picture as code 0, but 8 px in from the left, with the
                    // picture's bottom 4 px above the row's bottom edge.
                    case 2:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 8, rowY - 4 - spriteRects[1][1], bgImage, spriteRects[1][2], spriteRects[1][3], spriteRects[1][0], spriteRects[1][1], 0);
                        break;
                    case 3:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        break;
                    // Plain 48,96 floor, the base that 6, 7, -7, -8 and items 21 and 23 also draw.
                    case 5:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                        break;
                    // spriteRects[3] is 18 px tall, so drawn from rowY - 24 its bottom sits 6 px
                    // above the row's bottom edge, 22 px into the cell.
                    case 6:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 22, rowY - 24, bgImage, spriteRects[3][2], spriteRects[3][3], spriteRects[3][0], spriteRects[3][1], 0);
                        break;
                    // The 52 px wide spriteRects[5] picture is 4 px wider than a cell. Drawn from
                    // rowY - 45 with a height of 34, it ends 11 px above the row's bottom edge.
                    case 7:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - 45, bgImage, spriteRects[5][2], spriteRects[5][3], spriteRects[5][0], spriteRects[5][1], 0);
                        break;
                    // Floor 0,48 with spriteRects[1] placed 8 px in and 11 px below the cell top.
                    case 8:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 8, rowY - TILE_SIZE + 11, bgImage, spriteRects[1][2], spriteRects[1][3], spriteRects[1][0], spriteRects[1][1], 0);
                        break;
                    case 9:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        break;
                    case -7:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                        // The scene sprite is at the cell's left edge and 12 px above the top of
                        // the spriteRects[4] image, which is drawn 24 px further right.
                        sceneSprites[sceneSpriteCount][0] = x * TILE_SIZE - 8 + scrollX;
                        sceneSprites[sceneSpriteCount][1] = rowY - 16 - spriteRects[4][1];
                        sceneSprites[sceneSpriteCount][2] = -3;
                        sceneSpriteCount++;
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 24, rowY - 4 - spriteRects[4][1], bgImage, spriteRects[4][2], spriteRects[4][3], spriteRects[4][0], spriteRects[4][1], 0);
                        break;
                    case -8:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                        // -8 records the same kind of scene sprite 16 px into the cell but draws no
                        // sprite here.
                        sceneSprites[sceneSpriteCount][0] = x * TILE_SIZE - 8 + scrollX + 16;
                        sceneSprites[sceneSpriteCount][1] = rowY - 12 - spriteRects[4][1];
                        sceneSprites[sceneSpriteCount][2] = -3;
                        sceneSpriteCount++;
                        break;
                    // Item group one. Each entry draws the floor of the terrain code it resembles
                    // (10 like 1, 14 like 3, 21 like 5, 22 like 9) and then falls through. The if
                    // tests stop later entries from drawing their own floor, so only one floor is
                    // painted before the shared item code runs.
                    case 10:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 14:
                        if(layouts[level][y][x] == 14) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 21:
                        if(layouts[level][y][x] == 21) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 22:
                        if(layouts[level][y][x] == 22) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        // A 24x7 shadow with its top at rowY - 17 and a 24x22 item with its bottom
                        // at rowY - 13, both 12 px into the cell, so the item's base overlaps the
                        // shadow by 4 px.
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, 24, 0, 24, 22, 0);
                        // Hit test, run after the item is drawn, so a hit changes the picture only
                        // from the next call. It needs chargeStarted and attackReleased, and the
                        // item's foot line rowY - 13 must lie strictly between Battle.attackY
                        // above and heroY below. menuIndex then picks one of three horizontal
                        // tests.
                        if(MainCanvas.chargeStarted && MainCanvas.attackReleased && rowY - 13 < MainCanvas.heroY && rowY - 13 > Battle.attackY){
                            if(MainCanvas.menuIndex < 2){
                                if(MainCanvas.menuIndex == 0){
                                    // For menuIndex 0, the 24 px item must reach past attackX - 24
                                    // and start less than one frame width to the right of attackX.
                                    // The frameSets row is chargeLevel / 22 * 2 + attackStep, so
                                    // chargeLevel 50 with attackStep 1 gives 2 * 2 + 1 = row 5.
                                    if(x * TILE_SIZE - 8 + scrollX + 12 > Battle.attackX - 24 && x * TILE_SIZE - 8 + scrollX + 12 - Battle.attackX < Battle.frameSets[Battle.playerType][MainCanvas.chargeLevel / 22 * 2 + Battle.attackStep][0]) {
                                        // Moves the code into the 30 to 44 range, which plays the
                                        // hit animation from the next call on. After the later
                                        // second raise of 20, codes still stay far below the byte
                                        // limit of 127.
                                        layouts[level][y][x] += 20;
                                    }
                                } else {
                                    // For menuIndex 1 the test runs to the left: the item must
                                    // start left of attackX, and its right edge, item x + 24, must
                                    // be less than one frame width away from attackX.
                                    if(x * TILE_SIZE - 8 + scrollX + 12 < Battle.attackX && Battle.attackX - (x * TILE_SIZE - 8 + scrollX + 12) - 24 < Battle.frameSets[Battle.playerType][MainCanvas.chargeLevel / 22 * 2 + Battle.attackStep][0]){
                                        layouts[level][y][x] += 20;
                                    }
                                }
                            } else {
                                // For menuIndex 2 and above, the item's left edge must lie after
                                // heroX - 21 and before heroX - 6 plus the width of frameSets row
                                // 0. Its foot line must also be below heroY - 60 - attackSteps *
                                // 15, so attackSteps 2 gives a reach of 90 px above heroY.
                                if(MainCanvas.heroX - (x * TILE_SIZE - 8 + scrollX + 12) < 21 && MainCanvas.heroX - 6 - (x * TILE_SIZE - 8 + scrollX + 12) > -Battle.frameSets[Battle.playerType][0][0] && MainCanvas.heroY - 15 - 45 - Battle.attackSteps * 15 < rowY - 13){
                                    layouts[level][y][x] += 20;
                                }
                            }
                        }
                        break;
                    // Item group two uses the same floor pattern (11 like 4, 13 like 1, 19 like
                    // 3), with the item cut at 24, 24. The hit test matches group one's.
                    case 11:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 13:
                        if(layouts[level][y][x] == 13) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 19:
                        if(layouts[level][y][x] == 19) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, 24, 24, 24, 22, 0);
                        if(MainCanvas.chargeStarted && MainCanvas.attackReleased && rowY - 13 < MainCanvas.heroY && rowY - 13 > Battle.attackY){
                            if(MainCanvas.menuIndex < 2){
                                if(MainCanvas.menuIndex == 0){
                                    if(x * TILE_SIZE - 8 + scrollX + 12 > Battle.attackX - 24 && x * TILE_SIZE - 8 + scrollX + 12 - Battle.attackX < Battle.frameSets[Battle.playerType][MainCanvas.chargeLevel / 22 * 2 + Battle.attackStep][0]) {
                                        layouts[level][y][x] += 20;
                                    }
                                } else {
                                    if(x * TILE_SIZE - 8 + scrollX + 12 < Battle.attackX && Battle.attackX - (x * TILE_SIZE - 8 + scrollX + 12) - 24 < Battle.frameSets[Battle.playerType][MainCanvas.chargeLevel / 22 * 2 + Battle.attackStep][0]){
                                        layouts[level][y][x] += 20;
                                    }
                                }
                            } else {
                                if(MainCanvas.heroX - (x * TILE_SIZE - 8 + scrollX + 12) < 21 && MainCanvas.heroX - 6 - (x * TILE_SIZE - 8 + scrollX + 12) > -Battle.frameSets[Battle.playerType][0][0] && MainCanvas.heroY - 15 - 45 - Battle.attackSteps * 15 < rowY - 13){
                                    layouts[level][y][x] += 20;
                                }
                            }
                        }
                        break;
                    // Item group three (12 like 4, 20 like 3, 23 like 5, 24 like 9) takes its item
                    // from bonusRects row 1. The hit test matches group one's.
                    case 12:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 20:
                        if(layouts[level][y][x] == 20) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 23:
                        if(layouts[level][y][x] == 23) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 24:
                        if(layouts[level][y][x] == 24) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - bonusRects[1][1], itemImage, bonusRects[1][2], bonusRects[1][3], bonusRects[1][0], bonusRects[1][1], 0);
                        if(MainCanvas.chargeStarted && MainCanvas.attackReleased && rowY - 13 < MainCanvas.heroY && rowY - 13 > Battle.attackY){
                            if(MainCanvas.menuIndex < 2){
                                if(MainCanvas.menuIndex == 0){
                                    if(x * TILE_SIZE - 8 + scrollX + 12 > Battle.attackX - 24 && x * TILE_SIZE - 8 + scrollX + 12 - Battle.attackX < Battle.frameSets[Battle.playerType][MainCanvas.chargeLevel / 22 * 2 + Battle.attackStep][0]) {
                                        layouts[level][y][x] += 20;
                                    }
                                } else {
                                    if(x * TILE_SIZE - 8 + scrollX + 12 < Battle.attackX && Battle.attackX - (x * TILE_SIZE - 8 + scrollX + 12) - 24 < Battle.frameSets[Battle.playerType][MainCanvas.chargeLevel / 22 * 2 + Battle.attackStep][0]){
                                        layouts[level][y][x] += 20;
                                    }
                                }
                            } else {
                                if(MainCanvas.heroX - (x * TILE_SIZE - 8 + scrollX + 12) < 21 && MainCanvas.heroX - 6 - (x * TILE_SIZE - 8 + scrollX + 12) > -Battle.frameSets[Battle.playerType][0][0] && MainCanvas.heroY - 15 - 45 - Battle.attackSteps * 15 < rowY - 13){
                                    layouts[level][y][x] += 20;
                                }
                            }
                        }
                        break;
                    // The 96,96 overlay is shifted 8 px left here and 8 px right in code 18, so it
                    // reaches into the neighbouring cell.
                    case 15:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX - 8, rowY - TILE_SIZE, bgImage, 96, 96, 48, 48, 0);
                        break;
                    case 16:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                        // spikeX and spikeY keep the position of the last 16 cell drawn, with
                        // spikeY at the row's bottom edge. The scene sprite uses the same x and
                        // sits 30 px higher.
                        spikeX = x * TILE_SIZE - 8 + scrollX - 15;
                        spikeY = rowY;
                        sceneSprites[sceneSpriteCount][0] = x * TILE_SIZE - 8 + scrollX - 15;
                        sceneSprites[sceneSpriteCount][1] = rowY - 30;
                        sceneSprites[sceneSpriteCount][2] = -2;
                        sceneSpriteCount++;
                        break;
                    // Like code 15 but with the overlay shifted 8 px right. The cell also records
                    // a -2 scene sprite whose bottom, as with code 16, meets the row's bottom
                    // edge.
                    case 18:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 8, rowY - TILE_SIZE, bgImage, 96, 96, 48, 48, 0);
                        hookX = x * TILE_SIZE - 8 + scrollX - 28;
                        hookY = rowY;
                        sceneSprites[sceneSpriteCount][0] = x * TILE_SIZE - 8 + scrollX - 28;
                        sceneSprites[sceneSpriteCount][1] = rowY - 30;
                        sceneSprites[sceneSpriteCount][2] = -2;
                        sceneSpriteCount++;
                        break;
                    // Hit stage of group one: 30, 34, 41 and 42 keep the floors of 10, 14, 21 and
                    // 22, and no hit test runs here.
                    case 30:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 34:
                        if(layouts[level][y][x] == 34) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 41:
                        if(layouts[level][y][x] == 41) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 42:
                        if(layouts[level][y][x] == 42) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        // Animation stage, advancing one frame per call, so playback speed follows
                        // the draw rate. Every cell animating in the same pass reads and advances
                        // the same frameIndex[level][animCount] slot. The last entry of
                        // animFrames[0] is never drawn through the table. The else branch draws
                        // the final image directly, raises the code another 20 to the resting
                        // stage and moves animCount to the next slot.
                        if(frameIndex[level][animCount] < animFrames[0].length - 1){
                            // Frame n is cut at n % 5 * 24, n / 5 * 22. The first call draws frame
                            // 0 at 0, 0 and the second draws frame 2 at 48, 0; the third call
                            // reaches the else branch.
                            MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, Math.abs((animFrames[0][frameIndex[level][animCount]] % 5)) * 24, animFrames[0][frameIndex[level][animCount]] / 5 * 22, 24, 22, 0);
                            frameIndex[level][animCount]++;
                        } else {
                            // 72, 0 is frame 3, the last entry of animFrames[0], and the same
                            // picture that resting codes 50 to 62 show.
                            MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, 72, 0, 24, 22, 0);
                            // Moves the code from the 30 to 44 range to the 50 to 64 range.
                            layouts[level][y][x] += 20;
                            animCount++;
                        }
                        break;
                    // Hit stage of group two, playing animFrames[1]. Frames 5, 7 and 8 are drawn
                    // at (0,22), (48,22) and (72,22); the fourth call then draws 96, 22, which is
                    // frame 9, and raises the code.
                    case 31:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 33:
                        if(layouts[level][y][x] == 33) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 39:
                        if(layouts[level][y][x] == 39) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        if(frameIndex[level][animCount] < animFrames[1].length - 1){
                            MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, Math.abs((animFrames[1][frameIndex[level][animCount]] % 5)) * 24, animFrames[1][frameIndex[level][animCount]] / 5 * 22, 24, 22, 0);
                            frameIndex[level][animCount]++;
                        } else {
                            MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, 96, 22, 24, 22, 0);
                            animCount++;
                            layouts[level][y][x] += 20;
                        }
                        break;
                    // Hit stage of group three. The animFrames[2] entries select bonusRects rows,
                    // so the frames are rows 0 and 2, and the third call draws row 3 and raises
                    // the code.
                    case 32:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 40:
                        if(layouts[level][y][x] == 40) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 43:
                        if(layouts[level][y][x] == 43) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 44:
                        if(layouts[level][y][x] == 44) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        if(frameIndex[level][animCount] < animFrames[2].length - 1){
                            // Heights differ per bonusRects row, so the top is rowY - 13 minus
                            // that row's height: row 0 is 28 tall and starts at rowY - 41, while
                            // row 2 starts at rowY - 35.
                            MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - bonusRects[animFrames[2][frameIndex[level][animCount]]][1], itemImage, bonusRects[animFrames[2][frameIndex[level][animCount]]][2], bonusRects[animFrames[2][frameIndex[level][animCount]]][3], bonusRects[animFrames[2][frameIndex[level][animCount]]][0], bonusRects[animFrames[2][frameIndex[level][animCount]]][1], 0);
                            frameIndex[level][animCount]++;
                        } else {
                            MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - bonusRects[3][1], itemImage, bonusRects[3][2], bonusRects[3][3], bonusRects[3][0], bonusRects[3][1], 0);
                            animCount++;
                            layouts[level][y][x] += 20;
                        }
                        break;
                    // Resting stage of group one: floor, shadow and the final 72, 0 picture, with
                    // no hit test and no animation.
                    case 50:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 54:
                        if(layouts[level][y][x] == 54) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 61:
                        if(layouts[level][y][x] == 61) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 62:
                        if(layouts[level][y][x] == 62) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, 72, 0, 24, 22, 0);
                        break;
                    // Resting stage of group two, showing frame 9 at 96, 22.
                    case 51:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 53:
                        if(layouts[level][y][x] == 53) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 59:
                        if(layouts[level][y][x] == 59) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - 22, itemImage, 96, 22, 24, 22, 0);
                        break;
                    // Resting stage of group three, showing bonusRects row 3.
                    case 52:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 60:
                        if(layouts[level][y][x] == 60) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 63:
                        if(layouts[level][y][x] == 63) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 64:
                        if(layouts[level][y][x] == 64) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 17, itemImage, 96, shadowRects[1][1], shadowRects[1][2], shadowRects[1][3], 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 12, rowY - 13 - bonusRects[3][1], itemImage, bonusRects[3][2], bonusRects[3][3], bonusRects[3][0], bonusRects[3][1], 0);
                        break;
                    // Codes 70 to 84 draw only the floor of their base code, with no shadow or
                    // item. resetAnimation maps them back by subtracting 60.
                    case 70:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 74:
                        if(layouts[level][y][x] == 74) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 81:
                        if(layouts[level][y][x] == 81) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 82:
                        if(layouts[level][y][x] == 82) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        break;
                    case 71:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 73:
                        if(layouts[level][y][x] == 73) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 0, 48, 48, 0);
                    case 79:
                        if(layouts[level][y][x] == 79) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                        break;
                    case 72:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 96, 48, 48, 0);
                    case 80:
                        if(layouts[level][y][x] == 80) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 48, 48, 48, 0);
                    case 83:
                        if(layouts[level][y][x] == 83) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 48, 96, 48, 48, 0);
                    case 84:
                        if(layouts[level][y][x] == 84) MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        break;
                    // Code 93 is the 96,48 crop alone, with nothing drawn over it.
                    case 93:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 96, 48, 48, 48, 0);
                        break;
                    // Two copies of spriteRects[0] on a 0,48 floor, the second placed 10 px right
                    // and 3 px lower than the first.
                    case 94:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 14, rowY - TILE_SIZE + 14, bgImage, spriteRects[0][2], spriteRects[0][3], spriteRects[0][0], spriteRects[0][1], 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 24, rowY - TILE_SIZE + 17, bgImage, spriteRects[0][2], spriteRects[0][3], spriteRects[0][0], spriteRects[0][1], 0);
                        break;
                    // One copy of spriteRects[0] at 14, 15 inside a 0,48 floor cell.
                    case 95:
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX, rowY - TILE_SIZE, bgImage, 0, 48, 48, 48, 0);
                        MainCanvas.drawClippedImage(g, x * TILE_SIZE - 8 + scrollX + 14, rowY - TILE_SIZE + 15, bgImage, spriteRects[0][2], spriteRects[0][3], spriteRects[0][0], spriteRects[0][1], 0);
                        break;
                }
            }
        }
    }

    /**
     * Loads the three source images through MainCanvas.loadImage. It must run before drawLayout,
     * drawSceneSprite or drawHud, since they draw from these fields.
     */
    public void loadImages(){
        bgImage = MainCanvas.loadImage("bg01.png");
        itemImage = MainCanvas.loadImage("item.png");
        uiImage = MainCanvas.loadImage("ui.png");
    }

    /**
     * Draws the status block in the top-left corner from uiImage at fixed positions: a 17x8
     * picture and the lives digit at y 4, the heroType icon at 35, 2, the health bar at y 14, the
     * charge bar at y 19 and the score digits at y 23.
     */
    public void drawHud(Graphics g, int lives, int heroType, int charge, int hp, int score){
        MainCanvas.drawClippedImage(g, 4, 4, uiImage, 0, 0, 17, 8, 0);
        // Lives digit: 0 lives reads source x 25, just after the 17 px label, and each life is 8
        // px further right.
        MainCanvas.drawClippedImage(g, 21, 4, uiImage, 17 + (lives + 1) * 8, 0, 8, 8, 0);
        // heroType selects hudIcons rows 3 to 6, so it must be 0 to 3. It also indexes
        // Battle.maxHealth below.
        MainCanvas.drawClippedImage(g, 35, 2, uiImage, hudIcons[3 + heroType][2], hudIcons[3 + heroType][3], hudIcons[3 + heroType][0], hudIcons[3 + heroType][1], 0);

        MainCanvas.drawClippedImage(g, 2, 14, uiImage, hudIcons[0][2], hudIcons[0][3], hudIcons[0][0], hudIcons[0][1], 0);
        // The multiplication comes before the division so integer math keeps precision: hp 45 of
        // maxHealth 90 gives 66 * 45 / 90 = 33, so the black cover starts at x 35. hp must lie
        // between 0 and maxHealth[heroType] for the cover width to stay within 0 to 66, and
        // maxHealth must not be 0.
        int hpFill = 66 * hp / Battle.maxHealth[heroType];
        // The black rounded rect hides the part of the 66 px bar beyond hpFill, out to the bar's
        // right end at x 68.
        g.setColor(0x0);
        g.fillRoundRect(2 + hpFill, 14, 66 - hpFill, 5, 8, 8);

        // Frame for the charge bar, 66x3 at y 19. The 1 px fill line below it starts at x 3, y 20.
        MainCanvas.drawClippedImage(g, 2, 19, uiImage, hudIcons[1][2], hudIcons[1][3], hudIcons[1][0], hudIcons[1][1], 0);
        
        g.setColor(0x0000c0ff);
        // charge is used directly as the bar width in pixels.
        g.fillRoundRect(3, 20, charge, 1, 6, 6);

        // Each decimal digit is cut from y 21 of uiImage, 8 px per digit, and drawn 9 px apart.
        // Score 305 draws source x 24, 0, 40 at x 4, 13, 22. A negative value would pass '-' to
        // parseInt, which throws, so score must be non-negative.
        char[] digits = String.valueOf(score).toCharArray();
        for(int i = 0; i < digits.length; i++){
            // Each char of a non-negative score is a digit 0 to 9, so parseInt returns that digit
            // and digit * 8 is its source x.
            int digit = Integer.parseInt(String.valueOf(digits[i]));
            MainCanvas.drawClippedImage(g, 4 + i * 9, 23, uiImage, digit * 8, 21, 8, 8, 0);
        }

    }

    // restores tile codes raised during drawLayout back to their base values
    public void resetAnimation(byte level){
        // animCount is shared by all levels, so resetting one level also rewinds the slot index
        // that any other level uses.
        animCount = 0;
        // Only this level's frameIndex row is cleared.
        for(byte i = 0; i < frameIndex[level].length; i++){
            frameIndex[level][i] = 0;
        }
        for(byte y = 0; y < layouts[level].length; y++){
            for(byte x = 0; x < layouts[level][y].length; x++){
                // Each raised range maps back to the same base code, so 34, 54 and 74 all become
                // 14. Codes below 30, and 93 to 95, are left alone.
                if(layouts[level][y][x] >= 30 && layouts[level][y][x] < 50){
                    layouts[level][y][x] -= 20;
                } else if(layouts[level][y][x] >= 50 && layouts[level][y][x] < 70){
                    layouts[level][y][x] -= 40;
                } else if(layouts[level][y][x] >= 70 && layouts[level][y][x] < 90){
                    layouts[level][y][x] -= 60;
                }
            }
        }
    }
}
