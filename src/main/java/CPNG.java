/*
 * Converts a compact custom image container into a standard indexed-colour PNG byte array and
 * decodes it with the MIDP Image API. It also reads the sprite and font records stored in that
 * container. The container starts with an info byte whose bits mark which chunk indices are
 * present, then an optional palette count, then a 16-bit width and height. Each present chunk
 * follows as a 4-byte length plus payload, in increasing index order. buildPNGArray, findOffset
 * and the sprite and font readers all walk the chunks this way. The PNG-array helpers patch
 * palette transparency in an already built PNG and rewrite the chunk CRC using the shared CRC-32
 * table.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CPNG {



	/**
	 * Chunk type codes written as the name field of each output chunk, and matched by
	 * findOffsetInPngArray when searching a built PNG.
	 */
	private static final int CHUNK_IHDR_INT =	0x49484452;
	private static final int CHUNK_FONT_INT =	0x664F4E54;
	private static final int CHUNK_AMAS_INT =	0x614D4153;
	private static final int CHUNK_AMAF_INT =	0x614D4146;


	private static final int CHUNK_PLTE_INT =	0x504C5445;
	private static final int CHUNK_TRNS_INT =	0x74524E53;

	private static final int CHUNK_IDAT_INT =	0x49444154;
	private static final int CHUNK_IEND_INT =	0x49454E44;
	/**
	 * IEND has no data, so its CRC never changes and is written as a constant instead of being
	 * computed.
	 */
	private static final int CHUNK_IEND_CRC	=	0xAE426082;

	/**
	 * Bit n of the info byte marks chunk index n as present. Present chunks sit in the stream in
	 * increasing index order, and the myPLTE index is repeated once per palette.
	 */
	private static final int fONT_CHUNK    = 0;
	private static final int aMAS_CHUNK    = 1;
	private static final int PLTE_CHUNK    = 2;
		public static final int myPLTE_CHUNK    = 3;
		private static final int tRNS_CHUNK    = 4;
	private static final int IDAT_CHUNK    = 5;

	private static final int aMAF_CHUNK    = 6;





	/**
	 * The one-argument helpers read the info byte at absolute offset 0, so they only work when the
	 * container starts the array.
	 */
	private static final int CHUNK_INFO_BYTE_OFFSET = 0;					

	private static final int CHUNK_IHDR_SIZE = 13;							// numarul de octeti ce reprezinta dimensiunea chunk-ului IHDR

	private static final byte[] PNG_HEADER = new byte[]{(byte)0x89, 'P','N','G',0x0d,0x0a, 0x1a, 0x0a};		// header-ul standard pentru fisierele PNG

	private static final int SIZE_SWITCH_MASK = 4;

	private static final int PNG_CHOPPED_SIZE  = 61;
	/**
	 * Bytes added on top of the container payload: the 8-byte signature, IHDR with its length,
	 * name, 13 data bytes and CRC, and the 12-byte IEND. That is 45 in all.
	 */
	private static final int PNG_EXTRA_SIZE    = 8 + /*size1*/4 + /*name1*/4 + CHUNK_IHDR_SIZE + /*crc1*/4 + /*size*/4 + /*name*/4 + /*crc*/4 ;

	private static final int PALETTE_CHUNK_CHOPPED_SIZE = 8;

	private static final int TRNS_CHUNK_SIZE = 4 + 4 + 4 + 1;	// dimensiunea in octeti a unui chunk de tip tRNS		

	private static final int IDAT_MAX_BLOCK_LENGTH  = 65497;

	private static final int IDAT_HEADER_LENGTH       = 2;
	private static final int IDAT_BLOCK_HEADER_LENGTH = 5;
	private static final int IDAT_ADLER_LENGTH        = 4;
	private static final int IDAT_EXTRA_DATA          = (IDAT_HEADER_LENGTH + IDAT_ADLER_LENGTH);

	/**
	 * One more byte, the palette count, follows the info byte when the myPLTE bit is set.
	 */
	private static final int EXTRA_DATA_SIZE = 5;				// dimensiunea header-ului datelor custom
																// (info chunk-uri + latime + inaltime)
	public static final int TRANS_NONE				= 0;
	/**
	 * These values use the same numbering as the MIDP Sprite transform constants that
	 * Graphics.drawRegion accepts, which is the range convertToMIDPSpriteTrans returns.
	 */
	public static final int TRANS_ROT90				= 5;
	public static final int TRANS_ROT180			= 3;
	public static final int TRANS_ROT270			= 6;
	public static final int TRANS_MIRROR			= 2;
	public static final int TRANS_MIRROR_ROT90		= 7;
	public static final int TRANS_MIRROR_ROT180		= 1;
	public static final int TRANS_MIRROR_ROT270		= 4;


	public static final int TRANSPARENCY_COLOR = 0x00ff00ff;

	/**
	 * 256-entry lookup table for the CRC-32 that PNG uses on every chunk; it is filled at class
	 * load by the static block.
	 */
	private static final int[] CRC_TABLE = new int[256];

	static
	{
		initPNG();
	}

	public static void initPNG()
	{
		// For each byte value, eight rounds of shift-right and conditional XOR with the reflected
		// CRC-32 polynomial.
		for (int i = 0; i < 256; ++i)
		{

			int c = i;
			for (byte k = 0; k < 8; ++k)
			{
				boolean leftBit = (c & 1) == 1;
				// The mask clears the sign bit that the arithmetic shift copies in, so this acts
				// as an unsigned shift.
				c = (c >> 1) & 0x7FFFFFFF;
				if (leftBit) c = (int)0xEDB88320L ^ c;
			}

			CRC_TABLE[i] = c;
		}
	}


	public static final boolean hasPaletteChunk(byte[] data)
	{
		// Tests bit 2, the plain PLTE index.
		return (data[CHUNK_INFO_BYTE_OFFSET] & (1 << PLTE_CHUNK)) != 0;
	}

	public static final boolean hasSpriteChunk(byte[] data)
	{
		return (data[CHUNK_INFO_BYTE_OFFSET] & (1<< aMAS_CHUNK)) != 0;
	}

		public static final boolean hasSpriteChunk(byte[] data, int dataOffset)
		{
			return (data[dataOffset + CHUNK_INFO_BYTE_OFFSET] & (1<< aMAS_CHUNK)) != 0;
		}

		/**
		 * Returns a copy of one sprite record, or null if there is no aMAS chunk or spriteID is
		 * outside 0 to count-1.
		 */
		public static byte[] buildSpriteFromChunk(byte[] data, int spriteID){
			if(!hasSpriteChunk(data)) return null;

			// findOffset returns the start of the chunk's 4-byte length field, so adding 4 lands
			// on the payload. The payload's first byte is the sprite count.
			int startIndex = findOffset(data, 0, data.length, aMAS_CHUNK) + 4;

			int spriteNumber = data[startIndex++];
			if (spriteID >= 0 && spriteID < spriteNumber) {


					byte[] spriteBytes;
					int spriteLen;
					// Records differ in size, so earlier ones are skipped by their own tile count.
					// Each record is a 4-byte header plus 8 bytes per tile; for example, 3 tiles
					// make 28 bytes.
					for (int i=0; i< spriteID; i++){
						int tileCount = (int)data[startIndex];
						spriteLen = 4 + 8 * tileCount;		// 4 octeti header + 8 octeti pe tile
						startIndex += spriteLen;
					}

					int tileCount = (int)data[startIndex];
					spriteLen = 4 + 8 * tileCount;

					spriteBytes = new byte[spriteLen];
					for(int j=startIndex; j<(startIndex+spriteLen); j++)
						spriteBytes[j-startIndex] = data[j];

				return spriteBytes;
			}
			else return null;

		}

		/**
		 * Same walk as buildSpriteFromChunk, but it copies every record. Taking dataOffset lets
		 * the container sit inside a larger array.
		 */
		public static byte[][] buildAllSpritesFromChunk(byte[] data, int dataOffset, int dataLength){
			if(!hasSpriteChunk(data, dataOffset)) return null;

			int startIndex = findOffset(data, dataOffset, dataLength, aMAS_CHUNK) + 4;

			int spriteNumber = data[startIndex++];
			byte[][] spriteChunk = new byte[spriteNumber][];
			for (int i=0; i<spriteNumber; i++){
				int tileCount = (int)data[startIndex];
				int spriteLen = 4 + 8 * tileCount;
				spriteChunk[i] = new byte[spriteLen];
				for(int j=startIndex; j<(startIndex+spriteLen); j++)
					spriteChunk[i][j-startIndex] = data[j];
				startIndex += spriteLen;
			}
			return spriteChunk;
		}

			/**
			* transforma codul de transformare al unui tile de sprite PNG in transformarea MIDP corespunzatoare
			* transformarile din MIDP sunt: (0) TRANS_NONE, (1) TRANS_MIRROR_ROT180, (2) TRANS_MIRROR,
			* (3) TRANS_ROT180, (4) TRANS_MIRROR_ROT270, (5) TRANS_ROT90, (6) TRANS_ROT270,
			* (7) TRANS_MIRROR_ROT90
			*/
			public static int convertToMIDPSpriteTrans(int trans)
			{
				// Codes not listed, including 0, fall to 0 (TRANS_NONE); code 3 also maps to 0.
				switch(trans)
				{
					case 1: return 1;
					case 3: return 0;
					case 4: return 6;
					case 6: return 7;
					case 9: return 3;
					case 11: return 2;
					case 12: return 4;
					case 14: return 5;
					default: return 0;
				}
			}

		public static final int getSpriteWidth(byte[] spriteData)
		{
			// Width is 12 bits: all of byte 1, then the high nibble of byte 2. For example, bytes
			// 05 31 give 0x053 = 83.
			return (((spriteData[1] & 0xff)<<4) | (spriteData[2] & 0xf0)>>4);
		}

		public static final int getSpriteHeight(byte[] spriteData)
		{
			// Height is 12 bits: the low nibble of byte 2, then byte 3. For example, bytes 31 20
			// give 0x120 = 288.
			return ((spriteData[2]&0xf)<<8) | spriteData[3] & 0xff;
		}

		public static final int getSpriteTileNr(byte[] spriteData)
		{
			// Byte 0 holds the tile count, the same byte the chunk walkers use to size each
			// record.
			return spriteData[0];
		}

		public static void drawSprite(Graphics g, Image img, byte[] spriteData, int left, int top){
			int sLeft;
			int sTop;
			int sRight;
			int sBottom;
			int sRelLeft;
			int sRelTop;
			int sTrans;

			// Tiles begin at bit 32, after the header. Each tile is 64 bits: six signed 10-bit
			// fields (source left, top, right, bottom, then x and y offset) followed by a 4-bit
			// transform code.
			int tileNr = getSpriteTileNr(spriteData);
			int offset = 32;
			for (int t=0; t<tileNr; t++){
					sLeft = Bitwise.read(10, spriteData, offset, true);
					offset += 10;
					sTop = Bitwise.read(10, spriteData, offset, true);
					offset += 10;
					sRight = Bitwise.read(10, spriteData, offset, true);
					offset += 10;
					sBottom = Bitwise.read(10, spriteData, offset, true);
					offset += 10;
					sRelLeft = Bitwise.read(10, spriteData, offset, true);
					offset += 10;
					sRelTop = Bitwise.read(10, spriteData, offset, true);
					offset += 10;
					sTrans = Bitwise.read(4, spriteData, offset);
					offset += 4;
					sTrans = convertToMIDPSpriteTrans(sTrans);

					// Right and bottom are inclusive, so a tile spanning 10..19 is 10 pixels wide.
					// It is drawn anchored at its top-left corner, shifted by the tile's offset.
					g.drawRegion(img, sLeft, sTop, sRight-sLeft+1, sBottom-sTop+1, sTrans, left + sRelLeft, top + sRelTop, Graphics.TOP | Graphics.LEFT);

			}
		}

		/**
		 * Jumps straight to the tile at bit 32+64*tileId. Returns the tile's relative position and
		 * its untransformed source size; the source corners are read unsigned here, the offsets
		 * signed.
		 */
		public static CRect getSpriteTileClipRectangle(byte[] spriteData, int tileId){
			int sLeft;
			int sTop;
			int sRight;
			int sBottom;
			int sRelLeft;
			int sRelTop;
			int offset = 32 + 64*tileId;
					sLeft = readBits(10, spriteData, offset,false);
					offset += 10;
					sTop = readBits(10, spriteData, offset, false);
					offset += 10;
					sRight = readBits(10, spriteData, offset,false);
					offset += 10;
					sBottom = readBits(10, spriteData, offset,false);
					offset += 10;
					sRelLeft = readBits(10, spriteData, offset,true);
					offset += 10;
					sRelTop = readBits(10, spriteData, offset,true);
					return new CRect(sRelLeft, sRelTop, sRight - sLeft + 1, sBottom - sTop + 1);
		}

			public static final int getSpriteTileTrans(byte[] spriteData, int tileId){
				// The transform code occupies the last 4 bits of the 64-bit tile, at bit 60 within
				// it. It is returned raw, not converted.
				return readBits(4, spriteData, 32 + 64*tileId+ 60, false);
			}

		/**
		 * Returns where the whole image must be drawn, with the tile's transform, so that the
		 * tile's source region lands at its relative offset. Paired with
		 * getSpriteTileClipRectangle, this shows only that tile. The mirror and 180 cases measure
		 * from the right or bottom edge; the 90 and 270 cases swap axes, so width and height trade
		 * roles.
		 */
		public static int[] getSpriteTileImageCoordinates(byte[] spriteData, int tileId, int imageWidth, int imageHeight)
		{
			int[] coords = new int[2];

			int sLeft;
			int sTop;
			int sRight;
			int sBottom;
			int sRelLeft;
			int sRelTop;
			int offset = 32 + 64*tileId;
					sLeft = readBits(10, spriteData, offset,false);
					offset += 10;
					sTop = readBits(10, spriteData, offset, false);
					offset += 10;
					sRight = readBits(10, spriteData, offset,false);
					offset += 10;
					sBottom = readBits(10, spriteData, offset,false);
					offset += 10;
					sRelLeft = readBits(10, spriteData, offset,true);
					offset += 10;
					sRelTop = readBits(10, spriteData, offset,true);
					offset += 10;
					int sTrans = readBits(4, spriteData, offset, false);

			switch(CPNG.convertToMIDPSpriteTrans(sTrans))
			{
				case 0:
					coords[0] = sRelLeft - sLeft;
					coords[1] = sRelTop - sTop;
					break;

				case 1:
					coords[0] = sRelLeft - sLeft;
					coords[1] = sRelTop - imageHeight + sBottom + 1;
					break;

				// Example: imageWidth 100, sRight 29, sRelLeft 5 gives -65. After mirroring,
				// column 29 sits at 70, and -65+70 = 5.
				case 2:
					coords[0] = sRelLeft - imageWidth + sRight + 1;
					coords[1] = sRelTop - sTop;
					break;

				case 3:
					coords[0] = sRelLeft - imageWidth + sRight + 1;
					coords[1] = sRelTop - imageHeight + sBottom + 1;
					break;

				case 4:
					coords[0] = sRelLeft - sTop;
					coords[1] = sRelTop - sLeft;
					break;

				case 5:
					coords[0] = sRelLeft - imageHeight + sBottom + 1;
					coords[1] = sRelTop - sLeft;
					break;

				case 6:
					coords[0] = sRelLeft - sTop;
					coords[1] = sRelTop - imageWidth + sRight + 1;
					break;

				case 7:
					coords[0] = sRelLeft - imageHeight + sBottom + 1;
					coords[1] = sRelTop - imageWidth + sRight + 1;
					break;

				default:
					coords[0] = sRelLeft - sLeft;
					coords[1] = sRelTop - sTop;
					break;
			}

			return coords;
		}


		public static final boolean hasFontChunk(byte[] data)
		{
			// Tests bit 6, the aMAF index, not the fONT bit 0.
			return (data[CHUNK_INFO_BYTE_OFFSET] & (1<< aMAF_CHUNK)) != 0;
		}

		public static byte[] getFontChunk(byte[] data, int dataOffset, int dataLength){
			// Requires the aMAF bit to be set; the chunk's length field gives how many payload
			// bytes are copied.
			int offset = findOffset(data, dataOffset, dataLength, aMAF_CHUNK);
			int length = Bitwise.bytesToInt(data, offset, true);
			byte[] fontData = new byte[length];
			System.arraycopy(data, offset + 4, fontData, 0, length);
			return fontData;
		}
		/**
		 * Byte 0 is the unsigned character count and byte 1 the height. Each record starts with a
		 * flag bit. If set, a 3-byte header holds a 7-bit width, two 5-bit spacings and the 6-bit
		 * tile count at bit 18. If clear, a 2-byte header holds a 9-bit width and the tile count
		 * at bit 10. Then come the 2-byte symbol and 5 bytes per tile.
		 */
		public static char[] getFontSymbols(byte[] fontData){
			int nch = fontData[0] & 0xFF;
			char[] symbols = new char[nch];
			int tileCount, symbol=0;
			int offset = 2;
			for (int chidx = 0; chidx< nch; chidx++){
				int hasSpace = readBits(1, fontData, offset*8, false);
				if (hasSpace > 0){
					tileCount = readBits(6, fontData, offset*8+18, false);
					offset += 3;
				}
				else{
					tileCount = readBits(6, fontData, offset*8+10, false);
					offset += 2;
				}
				// Adding 256 to a negative byte gives its unsigned value; for example, (byte)0xE2
				// = -30 becomes 226. The high byte comes first.
				symbol = fontData[offset]>=0 ? fontData[offset] << 8 : (fontData[offset]+256) << 8;
				symbol += fontData[offset+1]>=0 ? fontData[offset+1] : fontData[offset+1]+256;
				offset += 2;
				symbols[chidx] = (char)symbol;
				offset += tileCount*5;
			}
			return symbols;
		}

			public static final int getFontHeight(byte[] fontData)
			{
				// The height is returned as a signed byte.
				return fontData[1];
			}

			/**
			 * Each output entry is [tileCount, width, spaceBefore, spaceAfter] followed by the raw
			 * tile bytes. Spacings stay 0 when the flag bit is clear, and 2 tiles give a 14-byte
			 * entry.
			 */
			public static byte[][] getFontDescription(byte[] fontData){
				int nch = fontData[0] & 0xFF;
				byte[][] chars = new byte[nch][];
				int tileCount, symbol=0, width, spaceBefore, spaceAfter;
				int len;
				int offset = 2;
				for (int chidx = 0; chidx< nch; chidx++){
					spaceBefore = spaceAfter = 0;
					int hasSpace = readBits(1, fontData, offset*8, false);
					if (hasSpace > 0){
						width = readBits(7, fontData, offset*8+1, false);
						spaceBefore = readBits(5, fontData, offset*8+8, false);
						spaceAfter = readBits(5, fontData, offset*8+13, false);
						tileCount = readBits(6, fontData, offset*8+18, false);
						offset += 3;
					}
					else{
						width = readBits(9, fontData, offset*8+1, false);
						tileCount = readBits(6, fontData, offset*8+10, false);
						offset += 2;
					}
					symbol = fontData[offset]>=0 ? fontData[offset] << 8 : (fontData[offset]+256) << 8;
					symbol += fontData[offset+1]>=0 ? fontData[offset+1] : fontData[offset+1]+256;
					offset += 2;
					len = tileCount * 5;
					chars[chidx] = new byte[len+4];
					chars[chidx][0] = (byte)tileCount;
					chars[chidx][1] = (byte)width;
					chars[chidx][2] = (byte)spaceBefore;
					chars[chidx][3] = (byte)spaceAfter;
					System.arraycopy(fontData, offset, chars[chidx], 4, len);
					offset += tileCount * 5;
				}
				return chars;
			}


		public static Image createImage(byte[] data, int dataOffset, int dataLength, int palette)
		{
			// Delegates with transform 0.
			return createImage(data, dataOffset, dataLength, palette, 0);
		}


		/**
		 * Returns null if buildPNGArray rejects the data or the platform decoder throws; the
		 * exception is printed and swallowed.
		 */
		public static Image createImage(byte[] data, int dataOffset, int dataLength, int palette, int transform)
		{
			Image finalImage = null;

			byte[] imageBuffer = buildPNGArray(data, dataOffset, dataLength, palette);		// primul pas : conversia datelor PNG custom
															// intr-o targa continand un PNG propriuzis,
															// bazandu-se pe informatia in legatura cu
															// paletele prezenta in headerul acestei structuri
			if (imageBuffer != null)
			{
				try
				{
					finalImage = Image.createImage(imageBuffer, 0, imageBuffer.length);	// iar al doilea pas : crearea imaginii de catre
																						// librarirea graphics a dispozitivului mobil
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}

			return finalImage;
		}

		/**
		 * Makes the tRNS chunk cover every palette entry. The entry count comes from the PLTE
		 * length divided by 3.
		 */
		public static byte[] expandAlphaChunkOnPngArray(byte[] imgData){
			int off, clrsNr;
			byte[] rez;
			boolean hasTrns;
			off = findOffsetInPngArray(imgData, CHUNK_PLTE_INT);
			clrsNr = Bitwise.bytesToInt(imgData, off, true)/3;
			off = findOffsetInPngArray(imgData, CHUNK_TRNS_INT);
			hasTrns = off >= 0;
			// An existing tRNS is taken to hold one entry, so the copy skips off+13 bytes (length,
			// name, 1 data byte, CRC) and reserves 12+clrsNr. The net growth is clrsNr-1; for
			// example, 16 colours turn a 13-byte chunk into 28 bytes.
			if (hasTrns){
				rez = new byte[imgData.length + clrsNr - 1];
				System.arraycopy(imgData, 0, rez, 0, off);
				System.arraycopy(imgData, off + 12 + 1, rez, off + 12 + clrsNr, imgData.length - (off + 12 + 1));
			}
			else{
				// With no tRNS, the new chunk is inserted just before IDAT, so it follows PLTE as
				// PNG requires.
				off = findOffsetInPngArray(imgData, CHUNK_IDAT_INT);
				rez = new byte[imgData.length + 12 + clrsNr];
				System.arraycopy(imgData, 0, rez, 0, off);
				System.arraycopy(imgData, off, rez, off + 12 + clrsNr, imgData.length - off);
			}
			System.arraycopy(Bitwise.intToBytes(clrsNr), 0, rez, off, 4);				// size
			System.arraycopy(Bitwise.intToBytes(CHUNK_TRNS_INT), 0, rez, off + 4, 4);	// name
			if (hasTrns){
				rez[off+8] = 0;							// always set idx0 transparent in this format
			}
			else{
				rez[off+8] = (byte)0xff;				// set idx0 non transparent
			}
			for (int i=1; i<clrsNr; i++){
				rez[off+8+i] = (byte)0xff;				// set others non transparent
			}
			// The CRC covers the name and data, clrsNr+4 bytes starting at off+4, and is stored
			// right after the data.
			System.arraycopy(Bitwise.intToBytes(updateCrc(rez, clrsNr + 4, off + 4)), 0, rez, off + 8 + clrsNr, 4);    // crc
			return rez;
		}

		/**
		 * Requires a tRNS chunk. Entries that are 0 (fully transparent) stay 0; every other entry
		 * is set to alpha in place.
		 */
		public static void changeAlphaOnPngArray(byte[] imgData, byte alpha){
			int off, len;
			off = findOffsetInPngArray(imgData, CHUNK_TRNS_INT);	// size name
			len = Bitwise.bytesToInt(imgData, off, true);
			off += 8;
			for (int i=0; i<len; i++){
				if (imgData[off + i]!=0){
					imgData[off + i] = alpha;
				}
			}
			off += len; //  crc
			System.arraycopy(Bitwise.intToBytes(updateCrc(imgData, len + 4, off - len - 4)), 0, imgData, off, 4); 
		}

		/**
		 * Derives each entry's alpha as the inverse of its palette red value. For example, red 200
		 * with extraFade 20 gives 35, clamped to 0..255. The colour count comes from the tRNS
		 * length, so tRNS must be as long as the palette, as expandAlphaChunkOnPngArray makes it.
		 */
		public static void convertToLightMask(byte[] imgData, int extraFade){
			int plteOff, trnsOff, nrColors, alpha;
			plteOff = findOffsetInPngArray(imgData, CHUNK_PLTE_INT);		
			trnsOff = findOffsetInPngArray(imgData, CHUNK_TRNS_INT);	// size name
			nrColors = Bitwise.bytesToInt(imgData, trnsOff, true);
			plteOff += 8;	// 4 size + 4 name
			trnsOff += 8;	// 4 size + 4 name
			for (int i=0; i<nrColors; i++){
				// use R channel
				alpha = 255-(imgData[plteOff+i*3] & 0xff) - extraFade;
				if (alpha<0) alpha = 0;
				else if (alpha>255) alpha = 255;
				imgData[trnsOff+i] = (byte)alpha;
			}
			System.arraycopy(Bitwise.intToBytes(updateCrc(imgData, nrColors + 4, trnsOff - 4)), 0, imgData, trnsOff + nrColors, 4);	// crc
		}

		/**
		 * Works in two passes: the first computes the exact output size, the second writes the
		 * PNG. palette picks which palette chunk is kept and is forced to 0 when the container has
		 * no palette count. Returns null when the written length differs from the computed one.
		 */
		public static byte[] buildPNGArray(byte[] data, int dataOffset, int dataLength, int palette){
			byte[] imageBuffer = null;

			int pData = dataOffset;
			int chunkLength = 0;
			int chunkType = 0;
			int chunkPlteCnt = 0;				// numarul de chunk-uri de paleta parcurse
			int nextChunkType = -1;				// indexul chunk-ului custom curent
			int extraDataSize = EXTRA_DATA_SIZE;
			int chunkInfo = data[pData++] & 0xff;
			int paletteNr   = 0;
			if ((chunkInfo & (1 << myPLTE_CHUNK)) != 0){
				paletteNr = data[pData++] & 0xff;						// get number of palettes
				extraDataSize++;
			}
			else{
				paletteNr = 1;
				palette = 0;
			}
			int oldWidth = (data[pData++]&0xff)<<8 | data[pData++]&0xff;
			int oldHeight = (data[pData++]&0xff)<<8 | data[pData++]&0xff;
			int newWidth = oldWidth;
			int newHeight = oldHeight;


			// calculul dimensiunii finale a array-ului PNG
			int imageBufferLength = dataLength - extraDataSize + CPNG.PNG_EXTRA_SIZE;

			boolean skipCopy;					// flag ce specifica daca chunk-ul curent, de tip custom, nu se copiaza in PNG-ul final

			int parseOffset = dataOffset + extraDataSize;		// indexul in array-ul de date custom
			int endOffset = dataOffset + dataLength;
			int imageCounter = 0;										// indexul in array-ul PNG final

			int chunkCnt  = 0;
			int currentPalette = 0;

			int trnsColorId = -1;

			while(parseOffset < endOffset)
			{
				if ((chunkInfo & (1 << chunkCnt)) != 0){		// chunk used
					chunkLength = Bitwise.bytesToInt(data, parseOffset, true);
					if (chunkCnt != tRNS_CHUNK && chunkCnt != IDAT_CHUNK &&
						((chunkCnt != PLTE_CHUNK && chunkCnt != myPLTE_CHUNK) || currentPalette != palette)){
						imageBufferLength -= chunkLength + 4;		// chunk-ul nu se copiaza
					}
					else{
						imageBufferLength += 8;						// name + crc
					}
					if (chunkCnt == PLTE_CHUNK || chunkCnt == myPLTE_CHUNK){
						currentPalette++;
					}
					if (chunkCnt == tRNS_CHUNK){
						trnsColorId = 0;
						for (int i=0; i<chunkLength; i++){
							if (data[parseOffset + 4 + i] == 0){
								trnsColorId = i;
								break;
							}
						}
					}
					parseOffset += chunkLength + 4;
				}
				// The walk stays on the myPLTE index until paletteNr palettes are counted, so the
				// repeated palette chunks share one bit. PLTE chunks count toward that total too.
				if (chunkCnt == myPLTE_CHUNK && currentPalette != paletteNr){
					continue;
				}
				chunkCnt++;
			}

			imageBuffer = new byte[imageBufferLength];

			while(pData < endOffset)
			{
				skipCopy = false;

				// The first iteration writes only the signature and IHDR and does not advance
				// pData.
				if (imageCounter == 0)
				{
					chunkLength = CHUNK_IHDR_SIZE;

					System.arraycopy(PNG_HEADER, 0, imageBuffer, 0, PNG_HEADER.length);								// copiere header PNG standard
					imageCounter += PNG_HEADER.length;
					System.arraycopy(Bitwise.intToBytes(CHUNK_IHDR_SIZE), 0, imageBuffer, imageCounter, 4);			// pun dimensiunea chunk-ului

					System.arraycopy(Bitwise.intToBytes(CHUNK_IHDR_INT), 0, imageBuffer, imageCounter + 4, 4);		// name

					System.arraycopy(Bitwise.intToBytes(newWidth), 0, imageBuffer, imageCounter + 8, 4);
					System.arraycopy(Bitwise.intToBytes(newHeight), 0, imageBuffer, imageCounter + 12, 4);
					imageCounter += 16;
					// Bit depth 8 and colour type 3 (indexed); compression, filter and interlace
					// are all 0.
					imageBuffer[imageCounter] = 8;														// bit-i pe banda de culoare
					imageBuffer[imageCounter + 1] = 3;													// tip culoare: indexat (paleta)
					imageBuffer[imageCounter + 2] = 0;
					imageBuffer[imageCounter + 3] = 0;
					imageBuffer[imageCounter + 4] = 0;

					imageCounter += 5;
				}
				else
				{

					// Moves to the next set bit, unless more palette copies remain under the
					// myPLTE index.
					if (nextChunkType != myPLTE_CHUNK || chunkPlteCnt == paletteNr){
						nextChunkType++;					// urmatorul chunk
						while((chunkInfo & (1 << nextChunkType)) == 0){
							nextChunkType++;
						}
					}

					chunkLength =  Bitwise.bytesToInt(data, pData, true);	// se ia dimensiunea
																	// chunk-ului respectiv din TAG
					// renaming chunk names according to types
					switch(nextChunkType)
					{
						case fONT_CHUNK:
							chunkType = CHUNK_FONT_INT;
							skipCopy = true;
							// nu exista chunk fONT in PNG; raspunde de fonturi texte
						break;
						case aMAF_CHUNK:
							chunkType = CHUNK_AMAF_INT;
							skipCopy = true;

						break;
						case aMAS_CHUNK:
							chunkType = CHUNK_AMAS_INT;
							skipCopy = true;

						break;
						case PLTE_CHUNK:
						case myPLTE_CHUNK:
							chunkType = CHUNK_PLTE_INT;
							// The counter runs across both PLTE and myPLTE chunks, so palette
							// numbers span both kinds.
							if (palette != chunkPlteCnt){
								skipCopy = true;	// se copiaza doar paleta ceruta
							}
							chunkPlteCnt++;
						break;
						case tRNS_CHUNK:
							chunkType = CHUNK_TRNS_INT;
						break;
						case IDAT_CHUNK:
							chunkType = CHUNK_IDAT_INT;
						break;

					}


					if (!skipCopy)
					{

							// The length bytes are copied as stored, so they must already be in
							// the big-endian order PNG requires.
							System.arraycopy(data, pData, imageBuffer, imageCounter, 4);		// copiez size
							pData+=4;
							System.arraycopy(Bitwise.intToBytes(chunkType), 0, imageBuffer, imageCounter + 4, 4); // name
							imageCounter += 8;
						System.arraycopy(data, pData, imageBuffer, imageCounter, chunkLength);		// copiez continut
						imageCounter += chunkLength;
						pData += chunkLength;
					}
					else{
						pData += 4 + chunkLength;	// skip size and content
					}
				}

				if (!skipCopy)
				{
					// The CRC covers the name and data, starting 4 bytes before the data. On the
					// first iteration chunkLength is 13, so this also finishes IHDR.
					System.arraycopy(Bitwise.intToBytes(updateCrc(imageBuffer, chunkLength + 4, imageCounter - chunkLength - 4)), 0, imageBuffer, imageCounter, 4);
					imageCounter += 4;
				}
				++chunkCnt;
			}

			System.arraycopy(Bitwise.intToBytes(0), 0, imageBuffer, imageCounter, 4); // length = 0
			System.arraycopy(Bitwise.intToBytes(CPNG.CHUNK_IEND_INT), 0, imageBuffer, imageCounter + 4, 4); // IEND
			System.arraycopy(Bitwise.intToBytes(CPNG.CHUNK_IEND_CRC), 0, imageBuffer, imageCounter + 8, 4); // CRC
			imageCounter += 12;

			if(imageCounter != imageBuffer.length) imageBuffer = null;

			return imageBuffer;
		}


		public static int getImageWidth(byte[] data, int dataOffset){
			// Skips the palette-count byte when bit 3 (myPLTE) is set, then reads a big-endian
			// 16-bit value.
			int offset = dataOffset + ((data[dataOffset] & 0xff & (1 << 3)) != 0 ? 2 : 1);
			return (data[offset++]&0xff)<<8 | data[offset]&0xff;
		}

		public static int getImageHeight(byte[] data, int dataOffset){
			int offset = dataOffset + ((data[dataOffset] & 0xff & (1 << 3)) != 0 ? 4 : 3);
			return (data[offset++]&0xff)<<8 | data[offset]&0xff;
		}

		public static int getPalettesNumber(byte[] data){
			// Returns 1 when the container has no palette-count byte.
			if ((data[CPNG.CHUNK_INFO_BYTE_OFFSET] & (1 << myPLTE_CHUNK)) != 0){
				return data[1] & 0xff;
			}
			return 1;
		}

				/**
				 * Returns the offset of the chunk's length field, or -1 if the chunk is absent.
				 * Uses the same walk as buildPNGArray's first pass.
				 */
				private static int findOffset(byte[] data, int dataOffset, int dataLength, int chunkType){
					int paletteNr   = 0;
					int parseOffset = dataOffset + EXTRA_DATA_SIZE;
					int chunkInfo = data[dataOffset] & 0xff;
					if ((chunkInfo & (1 << myPLTE_CHUNK)) != 0){
						paletteNr = data[dataOffset+1] & 0xff;		// get number of palettes
						parseOffset++;
					}
					else{
						paletteNr = 1;
					}

					int chunkCnt  = 0;
					int currentPalette = 0;
					int endOffset = dataOffset + dataLength;
					while(parseOffset < endOffset)
					{
						if ((chunkInfo & (1 << chunkCnt)) != 0){		// chunk used
							if (chunkCnt == chunkType){
								return parseOffset;
							}
							int length = Bitwise.bytesToInt(data, parseOffset, true);
							parseOffset += length + 4;		// skip size and payload
							if (chunkCnt == PLTE_CHUNK || chunkCnt == myPLTE_CHUNK){
								currentPalette++;
							}
						}
			            if (chunkCnt == myPLTE_CHUNK && currentPalette != paletteNr){
							// ramane pe myPLTE pana sunt parcurse toate paletele
						}
						else{
							chunkCnt++;
						}
					}
					return -1;
				}

				/**
				 * Each PNG chunk is 4 length + 4 name + data + 4 CRC, so the walk steps length+12.
				 * Returns the offset of the length field, or -1.
				 */
				private static int findOffsetInPngArray(byte[] imgData, int chunkType){
					int parseOffset = PNG_HEADER.length;
					int chunk, length;
					while (parseOffset<imgData.length){
						chunk = Bitwise.bytesToInt(imgData, parseOffset + 4, true);
						if (chunk == chunkType){
							return parseOffset;
						}
						length = Bitwise.bytesToInt(imgData, parseOffset+0, true);
						parseOffset += length + 12;
					}
					return -1;
				}






		/**
		 * CRC-32 over len bytes from startIdx. It starts from all ones and inverts the result, as
		 * PNG specifies; the 0xffffff mask makes the shift unsigned.
		 */
		public static int updateCrc(final byte[] buf, int len, int startIdx)
		{
		        int c = 0xffffffff;

		        len += startIdx;
		        for (int i = startIdx; i < len; ++i)
		        {
		            c = CRC_TABLE[(c ^ buf[i]) & 0xff] ^ ((c >> 8) & 0xffffff);
		        }

		        return ~c;
		}

		/**
		 * offset is a bit index, and bits are read most significant first across bytes.
		 */
		public static int readBits(int bits, byte[] v, int offset, boolean signed){
			int rez = 0;
			for(int i = offset; i < offset + bits; i ++) {
				if((v[i / 8] & (1 << (7 - (i % 8)))) != 0) {
					rez |= (1 << (bits - 1 - (i - offset)));
				}
			}
					// Two's-complement sign extension: 10 bits all set give 1023, which becomes
					// -1; 0x200 gives 512, which becomes -512.
					if (signed && (rez & (1 << (bits - 1))) != 0){
						rez = ~rez & ((1<<bits)-1);
						rez = -rez-1;
					}
			return rez;
		}
}
