/*
 * Loads images from two packed resource files, i.dat and m.dat. It keeps them in a lazily filled
 * cache and in up to five groups, and queues draw commands into 100 parallel-array slots. The add
 * methods check each item against the camera with isVisible, fill the current slot and call
 * advance, which records the slot in slotHistory. drawCommand later renders one slot by index.
 * Image ids below 100 address the cache; ids of 100 and up address group id/100, entry id%100.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteRenderer
{
  /**
   * Indexed by image id below 100; getImage fills an entry on first use, releaseImage and
   * resetCaches drop entries.
   */
  private static Image[] imageCache = new Image[25];
  /**
   * Five groups, reached through ids 100 to 499 by getGroupImage; they are filled by loadGroup or
   * buildGroup.
   */
  private static Image[][] imageGroups = new Image[5][];
  /**
   * Next slot an add method writes; advance moves it on.
   */
  public static int slot = 0;
  /**
   * 'd' is the char 100, so this and every per-slot array below holds 100 entries; slotHistory
   * lists written slots in write order.
   */
  public static int[] slotHistory = new int['d'];
  public static short historyCount = 0;
  /**
   * The per-slot arrays are parallel. Each add method writes only the fields its kind reads, so
   * the other fields keep the values of the previous command in that slot.
   */
  public static short[] offsetX = new short['d'];
  public static short[] offsetY = new short['d'];
  public static short[] spriteWidth = new short['d'];
  public static short[] spriteHeight = new short['d'];
  public static short[] posX = new short['d'];
  public static short[] posY = new short['d'];
  public static short[] shapeWidth = new short['d'];
  public static short[] shapeHeight = new short['d'];
  public static short[] arcWidth = new short['d'];
  public static short[] arcHeight = new short['d'];
  public static short[] layer = new short['d'];
  public static short[] imageIndex = new short['d'];
  public static int[] anchor = new int['d'];
  public static byte[] flipMode = new byte['d'];
  public static boolean[] filled = new boolean['d'];
  public static int[] color = new int['d'];
  public static String[] text = new String['d'];
  /**
   * Selects the drawCommand branch: 0 round rect, 1 rect, 2 arc, 3 line, 4 text, 5 image region.
   */
  public static byte[] kind = new byte['d'];
  /**
   * Sorted as strings rather than numbers, and a key's position is the m.dat entry loadGroup
   * reads. For example, name "2" maps to entry 12 and "10" to entry 2.
   */
  public static final String[] groupKeys = { "0", "1", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "2", "3", "4", "5", "6", "7", "8", "9" };
  
  private static Image createImage(byte index)
  {
    // If the read failed and returned null, data.length throws; loadImageSafe catches that and
    // yields null.
    byte[] data = readImageBytes(index);
    return Image.createImage(data, 0, data.length);
  }
  
  private static byte[] readImageBytes(byte index)
  {
    // The resource is reopened on every call, so each read skips from the start of the file to its
    // entry.
    InputStream stream = "".getClass().getResourceAsStream("/i.dat");
    int offset = 0;
    int length = 0;
    byte[] data = null;
    try
    {
      // Entries lie back to back, each offset being the previous offset plus that entry's length;
      // for example entry 2 starts at 616 + 198 = 814. An index with no case keeps offset and
      // length 0 and yields an empty array.
      switch (index)
      {
      case 0: 
        offset = 0;
        length = 616;
        break;
      case 1: 
        offset = 616;
        length = 198;
        break;
      case 2: 
        offset = 814;
        length = 1172;
        break;
      case 3: 
        offset = 1986;
        length = 223;
        break;
      case 4: 
        offset = 2209;
        length = 895;
        break;
      case 5: 
        offset = 3104;
        length = 225;
        break;
      case 6: 
        offset = 3329;
        length = 813;
        break;
      case 7: 
        offset = 4142;
        length = 543;
        break;
      case 8: 
        offset = 4685;
        length = 464;
        break;
      case 9: 
        offset = 5149;
        length = 229;
        break;
      case 10: 
        offset = 5378;
        length = 442;
        break;
      case 11: 
        offset = 5820;
        length = 212;
        break;
      case 12: 
        offset = 6032;
        length = 545;
        break;
      case 13: 
        offset = 6577;
        length = 120;
        break;
      case 14: 
        offset = 6697;
        length = 4749;
        break;
      case 15: 
        offset = 11446;
        length = 1293;
        break;
      case 16: 
        offset = 12739;
        length = 374;
        break;
      case 17: 
        offset = 13113;
        length = 2344;
        break;
      case 18: 
        offset = 15457;
        length = 852;
        break;
      case 19: 
        offset = 16309;
        length = 150;
        break;
      case 20: 
        offset = 16459;
        length = 188;
        break;
      case 21: 
        offset = 16647;
        length = 345;
        break;
      case 22: 
        offset = 16992;
        length = 931;
      }
      // The array is allocated before skipping and reading, so if either throws, the catch below
      // still returns this array unfilled.
      data = new byte[length];
      DataInputStream in = new DataInputStream(stream);
      in.skipBytes(offset);
      in.readFully(data, 0, length);
      stream.close();
    }
    catch (Exception ex) {}
    return data;
  }
  
  /**
   * Loads on first request and caches the result. A failed load caches null, so the next call for
   * that id tries again.
   */
  public static Image getImage(int imageId)
  {
    Image image;
    if ((image = imageCache[imageId]) == null) {
      imageCache[imageId] = loadImageSafe((byte)imageId);
      image = imageCache[imageId];
    }
    return image;
  }
  
  private static Image getGroupImage(int id)
  {
    // Example: id 203 gives group 2, index 3. The group must already be built by loadGroup or
    // buildGroup.
    int group = id / 100;
    int index = id % 100;
    return imageGroups[group][index];
  }
  
  /**
   * Replaces the group with one entry per name. Each entry is loaded from m.dat at the position of
   * the matching groupKeys entry, and a name matching no key leaves its entry null. The return
   * value is always null, so callers reach the images through group ids.
   */
  public static Image[] loadGroup(String[] names, int group)
  {
    imageGroups[group] = null;
    imageGroups[group] = new Image[names.length];
    for (int j = 0; j < names.length; j++)
    {
      // Scans every key without stopping at a match; the keys are distinct, so each name loads at
      // most one image.
      int i = 0;
      do
      {
        if (names[j].equals(groupKeys[i])) {
          imageGroups[group][j] = loadImageFromM((byte)i);
        }
        i++;
      } while (i < groupKeys.length);
    }
    return null;
  }
  
  /**
   * Prints and swallows any exception from loading, returning null.
   */
  private static Image loadImageSafe(byte index)
  {
    try
    {
      return createImage(index);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Example: byte -56 becomes 200, so packed coordinates and sizes can span 0 to 255.
   */
  public static int toUnsigned(byte b)
  {
    int result = b;
    if (b < 0) {
      result += 256;
    }
    return result;
  }
  
  /**
   * Each parts row holds x, y, width and height of a region in source image imageIndex, read as
   * unsigned bytes. The source is fetched through getImage and dropped from the cache afterwards,
   * so a later getImage reloads it from i.dat.
   */
  public static void buildGroup(byte imageIndex, byte[][] parts, int group)
  {
    imageGroups[group] = new Image[parts.length];
    for (int i = 0; i < parts.length; i++)
    {
      // A blank image the size of the region. Drawing the whole source at the negated region
      // corner with anchor 20 (TOP|LEFT) leaves exactly that region inside it.
      imageGroups[group][i] = DirectUtils.createImage(toUnsigned(parts[i][2]), toUnsigned(parts[i][3]), 0);
      Graphics graphics = imageGroups[group][i].getGraphics();
      graphics.drawImage(getImage(imageIndex), -toUnsigned(parts[i][0]), -toUnsigned(parts[i][1]), 20);
      // Swaps the mutable working image for an immutable copy of it.
      imageGroups[group][i] = Image.createImage(imageGroups[group][i]);
    }
    releaseImage(imageIndex);
  }
  
  public static void releaseImage(int index)
  {
    imageCache[index] = null;
  }
  
  public static void resetCaches()
  {
    imageCache = new Image[25];
    imageGroups = new Image[5][];
  }
  
  /**
   * No visibility check, so text is queued wherever it lies.
   */
  public static void addText(byte kindValue, String textValue, int x, int y, int anchorValue, int colorValue, int layerValue)
  {
    text[slot] = textValue;
    kind[slot] = kindValue;
    posX[slot] = ((short)x);
    posY[slot] = ((short)y);
    anchor[slot] = anchorValue;
    color[slot] = colorValue;
    layer[slot] = ((short)layerValue);
    advance();
  }
  
  /**
   * Dropped unless isVisible accepts it. Passing kind 2 queues an arc instead, and drawCommand
   * then reads the arc fields as start angle and arc angle.
   */
  public static void addRoundRect(byte kindValue, int x, int y, int width, int height, int arcW, int arcH, boolean isFilled, int anchorValue, int colorValue, int layerValue)
  {
    if (!isVisible(x, y, width, height, anchorValue)) {
      return;
    }
    kind[slot] = kindValue;
    posX[slot] = ((short)x);
    posY[slot] = ((short)y);
    shapeWidth[slot] = ((short)width);
    shapeHeight[slot] = ((short)height);
    arcWidth[slot] = ((short)arcW);
    arcHeight[slot] = ((short)arcH);
    filled[slot] = isFilled;
    anchor[slot] = anchorValue;
    color[slot] = colorValue;
    layer[slot] = ((short)layerValue);
    advance();
  }
  
  public static void addRect(byte kindValue, int x, int y, int width, int height, boolean isFilled, int anchorValue, int colorValue, int layerValue)
  {
    if (!isVisible(x, y, width, height, anchorValue)) {
      return;
    }
    kind[slot] = kindValue;
    posX[slot] = ((short)x);
    posY[slot] = ((short)y);
    shapeWidth[slot] = ((short)width);
    shapeHeight[slot] = ((short)height);
    anchor[slot] = anchorValue;
    color[slot] = colorValue;
    filled[slot] = isFilled;
    layer[slot] = ((short)layerValue);
    advance();
  }
  
  public static void addImage(int imageId, int x, int y, int anchorValue, byte flipValue, int layerValue)
  {
    // getImage may load the image here. The whole image is the source region, so both offsets are
    // 0.
    if (!isVisible(x, y, getImage(imageId).getWidth(), getImage(imageId).getHeight(), anchorValue)) {
      return;
    }
    imageIndex[slot] = ((short)imageId);
    posX[slot] = ((short)x);
    posY[slot] = ((short)y);
    offsetX[slot] = 0;
    offsetY[slot] = 0;
    spriteWidth[slot] = ((short)getImage(imageId).getWidth());
    spriteHeight[slot] = ((short)getImage(imageId).getHeight());
    anchor[slot] = anchorValue;
    flipMode[slot] = flipValue;
    layer[slot] = ((short)layerValue);
    kind[slot] = 5;
    advance();
  }
  
  /**
   * Nothing is scaled: offX and offY pick the source origin and width and height size the clip, so
   * this queues a sub-rectangle of the image.
   */
  public static void addScaledImage(int imageId, int x, int y, int offX, int offY, int width, int height, int anchorValue, byte flipValue, int layerValue)
  {
    if (!isVisible(x, y, width, height, anchorValue)) {
      return;
    }
    imageIndex[slot] = ((short)imageId);
    posX[slot] = ((short)x);
    posY[slot] = ((short)y);
    offsetX[slot] = ((short)offX);
    offsetY[slot] = ((short)offY);
    spriteWidth[slot] = ((short)width);
    spriteHeight[slot] = ((short)height);
    anchor[slot] = anchorValue;
    flipMode[slot] = flipValue;
    layer[slot] = ((short)layerValue);
    kind[slot] = 5;
    advance();
  }
  
  // Each sprite entry is 5 bytes: index, x, y, mirrored x, flip mode.
  public static void addSprites(int baseX, int baseY, int baseIndex, boolean flip, int layerValue, byte[] data)
  {
    int length = data.length;
    for (int i = 0; i < length; i += 5)
    {
      // The drawn image is baseIndex plus the entry's index, but its size is taken from group 2
      // (id 200 plus that index), and the anchor is fixed at 36, bottom-left. With flip set, the
      // mirrored x column is used and bit 0 of the flip mode is toggled, so 0 becomes 1 and 2
      // becomes 3.
      addScaledImage(baseIndex + data[i], baseX + data[(i + (flip ? 3 : 1))], baseY + data[(i + 2)], 0, 0, getGroupImage(200 + data[i]).getWidth(), getGroupImage(200 + data[i]).getHeight(), 36, flip ? (byte)(data[(i + 4)] ^ 0x1) : data[(i + 4)], layerValue);
    }
  }
  
  /**
   * frame holds source x, y, width and height as signed bytes, so each lies in -128 to 127;
   * addImageFrameShort takes the same layout as shorts.
   */
  public static void addImageFrame(int imageId, int x, int y, byte[] frame, int anchorValue, byte flipValue, int layerValue)
  {
    if (!isVisible(x, y, frame[2], frame[3], anchorValue)) {
      return;
    }
    imageIndex[slot] = ((short)imageId);
    posX[slot] = ((short)x);
    posY[slot] = ((short)y);
    offsetX[slot] = ((short)frame[0]);
    offsetY[slot] = ((short)frame[1]);
    spriteWidth[slot] = ((short)frame[2]);
    spriteHeight[slot] = ((short)frame[3]);
    anchor[slot] = anchorValue;
    flipMode[slot] = flipValue;
    layer[slot] = ((short)layerValue);
    kind[slot] = 5;
    advance();
  }
  
  public static void addImageFrameShort(int imageId, int x, int y, short[] frame, int anchorValue, byte flipValue, int layerValue)
  {
    if (!isVisible(x, y, frame[2], frame[3], anchorValue)) {
      return;
    }
    imageIndex[slot] = ((short)imageId);
    posX[slot] = ((short)x);
    posY[slot] = ((short)y);
    offsetX[slot] = frame[0];
    offsetY[slot] = frame[1];
    spriteWidth[slot] = frame[2];
    spriteHeight[slot] = frame[3];
    anchor[slot] = anchorValue;
    flipMode[slot] = flipValue;
    layer[slot] = ((short)layerValue);
    kind[slot] = 5;
    advance();
  }
  
  /**
   * Draws a clipW by clipH region starting at originX, originY in the source so that it lands at
   * x, y under the given anchor. The clip is set to the region's screen rectangle and the whole
   * image is drawn shifted by the origin, so only the region shows.
   */
  private static void drawImageCommand(Graphics graphics, int imageId, int x, int y, int originX, int originY, int clipW, int clipH, int anchorMode, int flipMode)
  {
    Image image = imageId >= 100 ? getGroupImage(imageId) : getImage(imageId);
    int transform = 0;
    // Mode 0 draws with plain Graphics. Modes 1 to 3 first mirror the origin so the same source
    // region is still selected once the transform is applied, then draw through DirectGraphics.
    switch (flipMode)
    {
    case 0: 
      // Anchors are MIDP Graphics bit sums: 3 centre, 20 top-left (0 handled the same), 24
      // top-right, 36 bottom-left, 33 bottom-centre, 17 top-centre. Any other value draws nothing.
      switch (anchorMode)
      {
      case 3: 
        graphics.setClip(x - (clipW >>> 1), y - (clipH >>> 1), clipW, clipH);
        graphics.drawImage(image, x - originX - (clipW >>> 1), y - originY - (clipH >>> 1), 20);
        break;
      case 0: 
      case 20: 
        graphics.setClip(x, y, clipW, clipH);
        graphics.drawImage(image, x - originX, y - originY, 20);
        break;
      case 24: 
        graphics.setClip(x - clipW, y, clipW, clipH);
        graphics.drawImage(image, x - originX - clipW, y - originY, 20);
        break;
      case 36: 
        graphics.setClip(x, y - clipH, clipW, clipH);
        graphics.drawImage(image, x - originX, y - originY - clipH, 20);
        break;
      case 33: 
        graphics.setClip(x - (clipW >>> 1), y - clipH, clipW, clipH);
        graphics.drawImage(image, x - originX - (clipW >>> 1), y - originY - clipH, 20);
        break;
      case 17: 
        graphics.setClip(x - (clipW >>> 1), y, clipW, clipH);
        graphics.drawImage(image, x - originX - (clipW >>> 1), y - originY, 20);
      }
      // Restores the camera-sized clip so that later commands are not confined to this region.
      graphics.setClip(GameLevel.cameraX, GameLevel.cameraY, 128, 128);
      return;
    case 2: 
      transform = DirectGraphics.FLIP_VERTICAL;
      // Example: image height 64 and a region at originY 10 with clipH 16 give 64 - 26 = 38, where
      // the region sits once flipped.
      originY = image.getHeight() - (originY + clipH);
      break;
    case 1: 
      transform = DirectGraphics.FLIP_HORIZONTAL;
      originX = image.getWidth() - (originX + clipW);
      break;
    case 3: 
      transform = DirectGraphics.ROTATE_180;
      originX = image.getWidth() - (originX + clipW);
      originY = image.getHeight() - (originY + clipH);
    }
    DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
    // This switch has no case for 0 or 24, so a flipped command with either anchor draws nothing.
    switch (anchorMode)
    {
    case 3: 
      graphics.setClip(x - (clipW >>> 1), y - (clipH >>> 1), clipW, clipH);
      directGraphics.drawImage(image, x - originX - (clipW >>> 1), y - originY - (clipH >>> 1), 20, transform);
      break;
    case 20: 
      graphics.setClip(x, y, clipW, clipH);
      directGraphics.drawImage(image, x - originX, y - originY, 20, transform);
      break;
    case 36: 
      graphics.setClip(x, y - clipH, clipW, clipH);
      directGraphics.drawImage(image, x - originX, y - originY - clipH, 20, transform);
      break;
    case 33: 
      graphics.setClip(x - (clipW >>> 1), y - clipH, clipW, clipH);
      directGraphics.drawImage(image, x - originX - (clipW >>> 1), y - originY - clipH, 20, transform);
      break;
    case 17: 
      graphics.setClip(x - (clipW >>> 1), y, clipW, clipH);
      directGraphics.drawImage(image, x - originX - (clipW >>> 1), y - originY, 20, transform);
    }
    graphics.setClip(GameLevel.cameraX, GameLevel.cameraY, 128, 128);
  }
  
  /**
   * Only anchors 20 and 36 can pass; any other anchor returns false, so the add methods queue
   * nothing for it. The accepted window is 128 wide and 220 tall from the camera.
   */
  private static boolean isVisible(int x, int y, int width, int height, int anchorValue)
  {
    switch (anchorValue)
    {
    default: 
      break;
    case 20: 
      if ((x - GameLevel.cameraX > -width) && (x - GameLevel.cameraX < 128) && (y - GameLevel.cameraY > -height) && (y - GameLevel.cameraY < 220)) {
        return true;
      }
      break;
    case 36: 
      // Here y is the bottom edge. For example, with camera y 0 and height 30, y from 1 to 249 is
      // accepted.
      if ((x - GameLevel.cameraX > -width) && (x - GameLevel.cameraX < 128) && (y - GameLevel.cameraY > 0) && (y - GameLevel.cameraY < 220 + height)) {
        return true;
      }
      break;
    }
    return false;
  }
  
  /**
   * Both boxes are anchored at the bottom-left: ay and by are bottom edges, and each top is y
   * minus height. The comparisons are inclusive, so boxes sharing only an edge count as
   * intersecting, e.g. a at x 0 with width 10 and b at x 10.
   */
  public static boolean intersects(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh)
  {
    int aTop = ay - ah;
    int bTop = by - bh;
    if ((ax <= bx + bw) && (bx <= ax + aw) && (aTop <= bTop + bh) && (bTop <= aTop + ah)) {
      return true;
    }
    return false;
  }
  
  private static void drawText(Graphics graphics, String text, int x, int y, int anchorValue, int colorValue)
  {
    // Pure white (0xFFFFFF) is drawn plainly under the current clip. Any other value is ignored,
    // and the text gets two fixed shades.
    if (colorValue == 16777215)
    {
      graphics.setColor(colorValue);
      graphics.drawString(text, x, y, anchorValue);
      return;
    }
    graphics.setClip(GameLevel.cameraX, y, 128, 20);
    graphics.setColor(255, 180, 21);
    graphics.drawString(text, x, y, anchorValue);
    // The second shade is clipped to start 8 pixels lower, so it covers only the lower part of the
    // glyphs and leaves the first shade on top.
    graphics.setClip(GameLevel.cameraX, y + 8, 128, 20);
    graphics.setColor(217, 128, 0);
    graphics.drawString(text, x, y, anchorValue);
    graphics.setClip(GameLevel.cameraX, GameLevel.cameraY, 128, 128);
  }
  
  /**
   * Slots wrap from 99 back to 0, so the 101st command queued overwrites slot 0 of the same frame;
   * the history, already listing every slot, stops growing at 100.
   */
  private static void advance()
  {
    if (historyCount < slotHistory.length) {
      slotHistory[(historyCount++)] = slot;
    }
    slot += 1;
    if (slot == 100) {
      slot = 0;
    }
  }
  
  /**
   * Renders one slot from its parallel-array fields; kinds outside 0 to 5 draw nothing.
   */
  public static void drawCommand(Graphics graphics, int index)
  {
    int y;
    switch (kind[index])
    {
    case 0: 
      y = posY[index];
      // Any anchor other than 20 treats posY as the bottom edge, moving y up by the height.
      if (anchor[index] != 20) {
        y -= shapeHeight[index];
      }
      graphics.setColor(color[index]);
      if (filled[index]) {
        graphics.fillRoundRect(posX[index], y, shapeWidth[index], shapeHeight[index], arcWidth[index], arcHeight[index]);
      } else {
        graphics.drawRoundRect(posX[index], y, shapeWidth[index], shapeHeight[index], arcWidth[index], arcHeight[index]);
      }
      break;
    case 1: 
      y = posY[index];
      if (anchor[index] != 20) {
        y -= shapeHeight[index];
      }
      graphics.setColor(color[index]);
      if (filled[index]) {
        graphics.fillRect(posX[index], y, shapeWidth[index], shapeHeight[index]);
      } else {
        graphics.drawRect(posX[index], y, shapeWidth[index], shapeHeight[index]);
      }
      break;
    case 2: 
      y = posY[index];
      if (anchor[index] != 20) {
        y -= shapeHeight[index];
      }
      graphics.setColor(color[index]);
      if (filled[index]) {
        graphics.fillArc(posX[index], y, shapeWidth[index], shapeHeight[index], arcWidth[index], arcHeight[index]);
      } else {
        graphics.drawArc(posX[index], y, shapeWidth[index], shapeHeight[index], arcWidth[index], arcHeight[index]);
      }
      break;
    case 3: 
      graphics.setColor(color[index]);
      // Line commands reuse shapeWidth and shapeHeight as the end point's x and y.
      graphics.drawLine(posX[index], posY[index], shapeWidth[index], shapeHeight[index]);
      break;
    case 4: 
      drawText(graphics, text[index], posX[index], posY[index], anchor[index], color[index]);
      break;
    case 5: 
      drawImageCommand(graphics, imageIndex[index], posX[index], posY[index], offsetX[index], offsetY[index], spriteWidth[index], spriteHeight[index], anchor[index], flipMode[index]);
      break;
    }
  }
  
  /**
   * Example: value 5 and bit 2 give (5 >> 2) & 1 = 1, so the result is true.
   */
  public static boolean isBitSet(short value, byte bit)
  {
    if ((value >> bit & 0x1) == 1) {
      return true;
    }
    return false;
  }
  
  private static Image loadImageFromM(byte index)
  {
    // Unlike getImage, this neither caches nor catches, so an exception from reading or decoding
    // reaches the caller of loadGroup.
    byte[] data = readMImageBytes(index);
    return Image.createImage(data, 0, data.length);
  }
  
  private static byte[] readMImageBytes(byte index)
  {
    // Same back-to-back layout as i.dat; for example entry 1 starts at 0 + 303 = 303.
    InputStream stream = "".getClass().getResourceAsStream("/m.dat");
    int offset = 0;
    int length = 0;
    byte[] data = null;
    try
    {
      switch (index)
      {
      case 0: 
        offset = 0;
        length = 303;
        break;
      case 1: 
        offset = 303;
        length = 315;
        break;
      case 2: 
        offset = 618;
        length = 275;
        break;
      case 3: 
        offset = 893;
        length = 260;
        break;
      case 4: 
        offset = 1153;
        length = 219;
        break;
      case 5: 
        offset = 1372;
        length = 280;
        break;
      case 6: 
        offset = 1652;
        length = 246;
        break;
      case 7: 
        offset = 1898;
        length = 192;
        break;
      case 8: 
        offset = 2090;
        length = 276;
        break;
      case 9: 
        offset = 2366;
        length = 284;
        break;
      case 10: 
        offset = 2650;
        length = 211;
        break;
      case 11: 
        offset = 2861;
        length = 278;
        break;
      case 12: 
        offset = 3139;
        length = 283;
        break;
      case 13: 
        offset = 3422;
        length = 319;
        break;
      case 14: 
        offset = 3741;
        length = 226;
        break;
      case 15: 
        offset = 3967;
        length = 303;
        break;
      case 16: 
        offset = 4270;
        length = 328;
        break;
      case 17: 
        offset = 4598;
        length = 282;
        break;
      case 18: 
        offset = 4880;
        length = 297;
        break;
      case 19: 
        offset = 5177;
        length = 277;
      }
      data = new byte[length];
      DataInputStream in = new DataInputStream(stream);
      in.skipBytes(offset);
      in.readFully(data, 0, length);
      stream.close();
    }
    catch (Exception ex) {}
    return data;
  }
}
