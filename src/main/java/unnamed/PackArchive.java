/*
 * Extracts one PNG image by name from a packed resource archive. loadImage scans the archive's
 * name table for the entry, skips to its data, and rebuilds a standard PNG in memory: the
 * signature, then each stored chunk with its length rewritten big-endian and its type looked up
 * from a one-byte code, then a fixed IEND trailer. It passes the result to Image.createImage. The
 * table walk and the final skip both rely on bytesRead holding the absolute stream position, so
 * every private reader updates it through readCounted or skipBytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;

import javax.microedition.lcdui.Image;

public final class PackArchive{

	/**
	 * Bytes consumed from the current stream; reset by loadImage and advanced by each read and
	 * skip helper.
	 */
	private int bytesRead;
	private final String resourcePath;
	private static final byte[] PNG_SIGNATURE = { (byte) 0x89, 'P', 'N', 'G', '\r',
			'\n', 0x1A, '\n' };
	private static final byte[] IEND_CHUNK = { 0, 0, 0, 0, 'I', 'E', 'N', 'D',
			(byte) 0xAE, 'B', '`', (byte) 0x82 };
	/**
	 * Indexed by the one-byte chunk code stored in the archive.
	 */
	private static final byte[][] CHUNK_TYPES = { { 'I', 'H', 'D', 'R' },
			{ 'c', 'H', 'R', 'M' }, { 'g', 'A', 'M', 'A' }, { 's', 'B', 'I',
					'T' }, { 'P', 'L', 'T', 'E' }, { 'b', 'K', 'G', 'D' },
			{ 'h', 'I', 'S', 'T' }, { 't', 'R', 'N', 'S' },
			{ 'o', 'F', 'F', 's' }, { 'p', 'H', 'Y', 's' },
			{ 's', 'C', 'A', 'L' }, { 'I', 'D', 'A', 'T' },
			{ 't', 'I', 'M', 'E' }, { 't', 'E', 'X', 't' },
			{ 'z', 'T', 'X', 't' }, { 'f', 'R', 'A', 'c' },
			{ 'g', 'I', 'F', 'g' }, { 'g', 'I', 'F', 't' },
			{ 'g', 'I', 'F', 'x' }, { 'I', 'E', 'N', 'D' } };

	public PackArchive(final String resourcePath) {
		this.resourcePath = resourcePath;
	}

	/**
	 * Opens the resource only to test that it is present, then closes it.
	 */
	public static final boolean resourceExists(final String name) {
		InputStream stream;
		if ((stream = PackArchive.class.getResourceAsStream(name)) != null) {
			try {
				stream.close();
			} catch (final IOException e) {
			}
			return true;
		}
		return false;
	}

	public final Image loadImage(final String picturePath) {

		Image image = null;
		final InputStream s = getClass().getResourceAsStream(resourcePath);
		bytesRead = 0;
		try {
			// The first four bytes of the archive are skipped and not used in the lookup.
			skipBytes(s, 4);
			String fileName = null;
			int dataOffset = Integer.MAX_VALUE;
			String notFound = "";
			int entryOffset;
			// walk the name table until the requested entry or the end of the table
			while (bytesRead < dataOffset) {
				// Each entry starts with a little-endian data offset. The first entry's offset is
				// taken as the point where the table ends and the data begins, and that bounds
				// this loop.
				entryOffset = readIntLittleEndian(s);

				if (fileName == null) {
					dataOffset = entryOffset;
				}
				int utflen;
				// The name length is one byte; when that byte is 128 or more, a second byte is
				// read and OR-ed in, shifted left by 7.
				if ((utflen = this.readCounted(s)) >= 128) {
					utflen |= this.readCounted(s) << 7;
				}
				final char[] nameChars = new char[utflen];
				final byte[] nameBytes = new byte[utflen];
				if (utflen < 0) {
					throw new IndexOutOfBoundsException();
				}
				int n;
				// read may return fewer bytes than asked, so the loop repeats until the whole name
				// is in.
				for (int i = 0; i < utflen; i += n) {
					n = utflen - i;
					if ((n = s.read(nameBytes, i, n)) < 0) {
						throw new EOFException();
					}
					bytesRead += n;
				}
				// decode the name as modified UTF-8
				int byteCount = 0;
				int charCount = 0;
				// A high nibble of 0-7 is a one-byte char, 12-13 starts a two-byte form and 14 a
				// three-byte form; any other lead byte, or a continuation byte not of the form
				// 10xxxxxx, throws.
				while (byteCount < utflen) {
					switch ((n = nameBytes[byteCount] & 0xff) >> 4) {
					case 0:
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						++byteCount;
						nameChars[charCount++] = (char) n;
						break;
					case 12:
					case 13: {
						if ((byteCount += 2) > utflen)
							throw new UTFDataFormatException();
						final byte char2;
						if (((char2 = nameBytes[byteCount - 1]) & 192) != 128)
							throw new UTFDataFormatException();
						nameChars[charCount++] = (char) (((31 & n) << 6) | (63 & char2));
						break;
					}
					case 14: {
						if ((byteCount += 3) > utflen)
							throw new UTFDataFormatException();
						final byte char2 = nameBytes[byteCount - 2];
						final byte char3 = nameBytes[byteCount - 1];
						if (((char2 & 192) != 128)
								|| ((char3 & 192) != 128))
							throw new UTFDataFormatException();
						nameChars[charCount++] = (char) (((15 & n) << 12)
								| ((63 & char2) << 6) | (63 & char3));
						break;
					}
					default:
						throw new UTFDataFormatException();
					}
				}
				// On a match, the entry's own offset replaces the table-end bound. Otherwise
				// fileName becomes the notFound sentinel, which the check after the loop tests by
				// reference identity.
				if ((fileName = new String(nameChars, 0, charCount)).equals(picturePath)) {
					dataOffset = entryOffset;
					break;
				}
				fileName = notFound;
			}

			if (fileName == notFound) {
				System.out.println("no such png");
			} else {
				// Moves from the current position forward to the matched entry's data.
				skipBytes(s, dataOffset - bytesRead);
				// rebuild a PNG file from the stored chunks
				final ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(PNG_SIGNATURE);

				final int chunks;
				// Entry data is a chunk-count byte, then, for each chunk, a type-code byte, a
				// little-endian length, and length + 4 bytes of data plus CRC that are copied
				// unchanged.
				final byte[][] chunkTypes = new byte[chunks = readByteOrFail(s)][];
				int c = 0;
				while (c < chunks) {
					chunkTypes[c] = CHUNK_TYPES[readByteOrFail(s)];
					// For example, stored bytes 0D 00 00 00 read as 13 and are written out as 00
					// 00 00 0D.
					int chunkLen = readIntLittleEndian(s);
					final byte lengthBytes[] = new byte[4];
					for (int i = 0; i < 4; i++) {
						lengthBytes[i] = (byte) (chunkLen >>> (24 - (i << 3))); // chunk length, big-endian
					}
					out.write(lengthBytes);
					out.write(chunkTypes[c]); // Chunk type

					final byte chunkData[] = new byte[chunkLen + 4]; // Data
																		// plus
																		// crc32
					bytesRead += chunkData.length;
					for (int i = 0, n; i < chunkData.length; i += n) {
						if ((n = s.read(chunkData, i, chunkData.length - i)) < 0) {
							throw new EOFException();
						}
					}
					out.write(chunkData);
					c++;
				}

				// Every rebuilt image ends with the same zero-length IEND chunk and its CRC.
				out.write(IEND_CHUNK);

				final byte[] imageData = out.toByteArray();

				try {
					image = Image.createImage(imageData, 0, imageData.length);
				} catch (final IllegalArgumentException ex) {
					System.out.println("<----------[EXTRACT IMAGE ERROR] "
							+ picturePath + " ----------->");
					System.out.println("File:" + picturePath + " FileName:"
							+ fileName);
					for (int i = 0; i < chunks; i++) {
						System.out.println("CHUNK: "
								+ new String(chunkTypes[i]));
					}
					System.out.println("Length:" + imageData.length);
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		return image;
	}

	/**
	 * Counts the byte even when read returns -1 at the end of the stream.
	 */
	private int readCounted(final InputStream in) throws IOException {
		bytesRead++;
		return in.read();
	}

	/**
	 * skip may skip fewer bytes than asked, so the loop repeats until n bytes are skipped or a
	 * call skips nothing; it returns the count actually skipped.
	 */
	private final int skipBytes(final InputStream in, final int n)
			throws IOException {
		int bytesReadLocal = 0;
		int step = 0;
		while (bytesReadLocal < n) {
			final long skipped = in.skip(n - bytesReadLocal);
			bytesRead = (int) (bytesRead + skipped);

			if ((step = (int) skipped) <= 0) {
				break;
			}
			bytesReadLocal += step;
		}
		return bytesReadLocal;
	}

	private final byte readByteOrFail(final InputStream in) throws IOException {
		int value;
		if ((value = readCounted(in)) < 0)
			throw new EOFException();
		return (byte) value;
	}

	private final int readIntLittleEndian(final InputStream in)
			throws IOException {
		int b1;
		int b2;
		int b3;
		int b4;
		// The OR is negative only if some read returned -1. For example, bytes 10 00 00 00 give
		// 16.
		if (((b1 = readCounted(in)) | (b2 = readCounted(in))
				| (b3 = readCounted(in)) | (b4 = readCounted(in))) < 0)
			throw new EOFException();

		return ((b4 << 24) + (b3 << 16) + (b2 << 8) + b1);
	}
}
