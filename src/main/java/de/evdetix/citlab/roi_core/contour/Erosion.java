/*
 * Marks boundary pixels of a binary image on plane 0: a pixel of value 255 becomes 255 in a new
 * image when at least one of its four diagonal neighbours is 0.
 */
package de.evdetix.citlab.roi_core.contour;

import de.seltarel.imaging.types.ByteImage;

public final class Erosion {

  public static ByteImage erode(ByteImage imb) {
    ByteImage out = new ByteImage(imb.width, imb.height);
    byte[][] input = imb.planes[0];
    byte[][] result = out.planes[0];
    // The one-pixel frame is skipped, so border pixels are never set, which keeps the neighbour
    // indexes in range.
    for(int y = 1; y < input.length - 1; ++y) {
      byte[] outline = result[y];
      byte[] line = input[y];
      byte[] prevLine = input[y - 1];
      byte[] nextLine = input[y + 1];
      for(int x = 1; x < line.length - 1; ++x) {
        if((line[x] & 0xFF) == 0xFF) {
          // Only exactly 0 counts as background, so a diagonal neighbour of, say, 128 does not
          // mark the pixel.
          if((prevLine[x - 1] & 0xFF) == 0) {
            outline[x] = (byte) 0xFF;
          } else {
            if((prevLine[x + 1] & 0xFF) == 0) {
              outline[x] = (byte) 0xFF;
            } else {
              if((nextLine[x - 1] & 0xFF) == 0) {
                outline[x] = (byte) 0xFF;
              } else {
                if((nextLine[x + 1] & 0xFF) == 0) {
                  outline[x] = (byte) 0xFF;
                }
              }
            }
          }
        }
      }
    }
    return out;
  }
}
