/*
 * Patches TIFF bytes in place. The constructor checks the II/MM byte order marker and the magic
 * number 42 and picks a matching endian reader. parse then walks the chain of image file
 * directories, passing each 12-byte entry's tag, type and count to a visitor. The default visitor
 * rewrites compression value 6 to 7. One shared cursor, offset, is moved by every read and write
 * in the readers and the visitor, so parse restores it after each visit.
 */
package de.seltarel.imaging.io;

import com.belmezo.misc.exception.InvalidArgumentException;

import java.util.HashSet;
import java.util.Set;

public final class TiffParser {

    private static final TagVisitor defaultVisitor;

    /**
     * Non-null when the header is invalid; parse then changes nothing and throws nothing.
     */
    private RuntimeException error;

    public final byte[] data;

    /**
     * Null when the header is too short or the marker is missing.
     */
    final ByteReader reader;

    /**
     * Starts at 2, just past the byte order marker; readUnsignedByte and writeByte advance it one
     * byte per call.
     */
    public int offset;

    //----------------------------------------
    static {
        defaultVisitor = new JpegCompressionHandler();
    }

    //----------------------------------------
    private TiffParser(
            byte[] data ) {
        this.error = null;
        this.data = data;
        this.offset = 2;
        // A header needs 8 bytes: 2 for the marker, 2 for the magic number and 4 for the first
        // directory offset.
        if (data.length < 8) {
            this.reader = null;
            this.error = new InvalidArgumentException(
                    "data contains no valid TIFF, header too short" );
            return;
        }
        if (data[0] == 'I' && data[1] == 'I') {
            this.reader = new LittleEndianReader();
        } else if (data[0] == 'M' && data[1] == 'M') {
            this.reader = new BigEndianReader();
        } else {
            this.reader = null;
            this.error = new InvalidArgumentException(
                    "data contains no valid TIFF, missing marker II or MM" );
            return;
        }
        // Reads bytes 2 and 3, leaving offset at 4, where parse reads the first directory offset.
        // A wrong magic number keeps the reader but sets the error.
        short magic = this.reader.readShort();
        if (magic != 42) {
            this.error = new InvalidArgumentException(
                    "data contains no valid TIFF, missing magic number 42, got " + (int)magic );
        }

    }

    //----------------------------------------
    /**
     * Walks all IFDs of the TIFF data and lets the default visitor patch tags in place.
     *
     * @param data
     */
    public static void parse(
            byte[] data ) {
        TiffParser parser = new TiffParser( data );
        TagVisitor visitor = defaultVisitor;
        if (parser.error == null) {
            Tag tag = parser.new Tag();
            parser.offset = parser.reader.readInt();
            Set<Integer> visited = new HashSet<>();
            // The walk needs a positive offset and room for the 2-byte count plus the 4-byte next
            // pointer. An offset of 2^31 or more reads as negative and also stops it. The visited
            // set ends chains that point back to an earlier directory.
            while (parser.offset > 0
                    && parser.offset <= data.length - 6
                    && visited.add( parser.offset )) {
                short entryCount = parser.reader.readShort();
                // Each entry takes 12 bytes, followed by a 4-byte next pointer. With a directory
                // at 8, offset is now 10, so 10 entries need at least 134 bytes. A count above
                // 32767 reads as negative, which skips both this check and the entry loop.
                if (entryCount > 0 && (long)parser.offset + 12L * entryCount + 4L > data.length) {
                    break;
                }
                // Layout of each entry: 2-byte tag, 2-byte type, 4-byte count, then a 4-byte value
                // or offset field, where offset now points.
                for (int i = 0; i < entryCount; ++i) {
                    tag.index = i;
                    tag.tag = parser.reader.readShort();
                    tag.type = parser.reader.readShort();
                    tag.length = parser.reader.readInt();
                    // The start of the value field is saved so the walk resumes 4 bytes later,
                    // however far the visitor moved the cursor.
                    int offset = parser.offset;
                    visitor.visit( parser, tag );
                    parser.offset = offset + 4;
                }
                // A next pointer of 0 ends the chain; the same Tag object is reused and only its
                // directory counter grows.
                parser.offset = parser.reader.readInt();
                ++tag.ifd;
            }
        }
    }

    /*
     * Inner Classes ####################################################################################################
     */
    public interface TagVisitor {

        public void visit(
                TiffParser parser,
                TiffParser.Tag tag );
    }

    public final class Tag {

        int ifd;

        int index;

        short tag;

        short type;

        long length;

        @Override
        public final String toString() {
            // Prints the tag number both in decimal and in hex.
            return String.format( "Tag{ifd=%2d, idx=%2d, tag=%03d (0x%03X), type=%d, length=%d}", ifd, index, tag, tag, type, length );
        }
    }

    public static final class JpegCompressionHandler implements TagVisitor {

        @Override
        public final void visit(
                TiffParser parser,
                Tag tag ) {
            // Type 3 is SHORT, and with a count of 1 the value sits inline in the value field at
            // the cursor.
            if (tag.tag == 259
                    && // 0x0103 - Compression
                    tag.type == 3
                    && tag.length == 1) {
                // rewrite compression value 6 (old-style JPEG) to 7
                if (parser.reader.readShort() == 6) {
                    // Steps back over the short just read so the fix overwrites it in the file's
                    // own byte order.
                    parser.offset -= 2;
                    parser.reader.writeJpegFix();
                }
            }
        }
    }

    //---------------------------------------
    private final class BigEndianReader extends ByteReader {

        @Override
        final short readShort() {
            // High byte first; for example, bytes 00 2A give 42.
            return (short)(readUnsignedByte() << 8
                    | readUnsignedByte());
        }

        @Override
        final void writeJpegFix() {
            writeByte( 0 );
            writeByte( 7 );
        }

        @Override
        final int readInt() {
            return readUnsignedByte() << 24
                    | readUnsignedByte() << 16
                    | readUnsignedByte() << 8
                    | readUnsignedByte();
        }
    }

    private abstract class ByteReader {

        abstract short readShort();

        abstract void writeJpegFix();

        abstract int readInt();

        final int readUnsignedByte() {
            return data[offset++] & 0xFF;
        }

        final void writeByte(
                int value ) {
            data[offset++] = (byte)value;
        }
    }

    private final class LittleEndianReader extends ByteReader {

        @Override
        final short readShort() {
            // Low byte first; for example, bytes 2A 00 give 42.
            return (short)(readUnsignedByte()
                    | readUnsignedByte() << 8);
        }

        @Override
        final void writeJpegFix() {
            writeByte( 7 );
            writeByte( 0 );
        }

        @Override
        final int readInt() {
            return readUnsignedByte()
                    | readUnsignedByte() << 8
                    | readUnsignedByte() << 16
                    | readUnsignedByte() << 24;
        }
    }
}
