/*
 * Loads a packed index from an asset or a private file and reads its header. The header is a count
 * and eight little-endian parameters, followed by count 32-bit entries numbered from 1. getOffset
 * and getLength split each entry using the shift, mask and two multipliers from the header.
 */
package jp.gr.java_conf.gigavitts.BtlPachi;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;

class PackedTable {

	Activity  	context;
	String 		assetName;
	int 			loadMode = 0;  	// 1= file, 2= assets
	int  			count = 0;

	int           offsetMultiplier;
	int           lengthMultiplier;
	int           shift;
	int           mask;
	int           extraA;
	int           extraB;
	int           extraC;
	int           extraD;
	/**
	 * Slot 0 is unused. Entries fill slots 1 to count.
	 */
	int           offsets[];

	/**
	 * Returns 1 only for indexes 1 to count. With count 3: 0 gives 0, 3 gives 1, 4 gives 0.
	 */
	int checkIndex(int index) {
		if (index <= 0) return 0;
		if (index >= count + 1) return 0;
		return 1;
	}

	void release() {
	}

	/**
	 * Makes one read of at most 4096 bytes. After the 36-byte header that leaves room for (4096 -
	 * 36) / 4 = 1015 entries.
	 */
	void loadAsset(Activity context, String assetFileName)
	{
		InputStream is;
		Resources res;

		this.loadMode = 2;
		this.context = context;
		this.assetName = assetFileName;
		byte buf[] = new byte[4096];

		try {
			res = context.getResources();
			AssetManager am = res.getAssets();

			is = am.open(assetFileName);      //assetFileNameにはファイル名をstringで指定

			is.read(buf);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		parseHeader(context, assetFileName, buf);
	}

	protected void parseHeader(Activity context, String assetFileName, byte [] buf)
	{
		int bufPos;
		int ndx;

		// Layout: count at byte 0, eight parameters at bytes 4 to 32, and entries from byte 36.
		// With count 2, the entries are read from bytes 36 and 40.
		count = ByteReader.readIntLE(buf, 0);

		offsetMultiplier = ByteReader.readIntLE(buf, 4);
		lengthMultiplier = ByteReader.readIntLE(buf, 8);
		shift         = ByteReader.readIntLE(buf, 12);
		mask          = ByteReader.readIntLE(buf, 16);
		extraA        = ByteReader.readIntLE(buf, 20);
		extraB        = ByteReader.readIntLE(buf, 24);
		extraC        = ByteReader.readIntLE(buf, 28);
		extraD        = ByteReader.readIntLE(buf, 32);

		bufPos = 36;

		offsets = new int[count + 1];

		for (ndx = 1; ndx < count + 1; ndx++) {
			offsets[ndx] = ByteReader.readIntLE(buf, bufPos);
			bufPos += 4;
		}
	}

	/**
	 * Treats the offset as unsigned, shifts it right and then scales it. Example: offset 0x300
	 * with shift 8 and offsetMultiplier 16 gives 3 * 16 = 48.
	 */
	long getOffset(int dataNdx) {
		long offset;

		// Masking first keeps an entry with the top bit set, such as 0x80000000, positive
		// (2147483648) before the shift.
		offset = offsets[dataNdx] & 0xFFFFFFFFL;
		offset >>= shift;
		offset *= offsetMultiplier;
		return offset;
	}

	void loadFile(Activity context, String assetFileName)
	{
		InputStream is;

		// Same as loadAsset, but reads from the app's private files.
		this.loadMode = 1;
		this.context = context;
		this.assetName = assetFileName;
		byte buf[] = new byte[4096];

		try {
			is = context.openFileInput(assetFileName);

			is.read(buf);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		parseHeader(context, assetFileName, buf);
	}

	/**
	 * Keeps the masked bits and scales them. Example: offset 0x305 with mask 0xFF and
	 * lengthMultiplier 4 gives 5 * 4 = 20.
	 */
	long getLength(int dataNdx) {
		long length;

		length = offsets[dataNdx] & 0xFFFFFFFFL;
		length &= mask;
		length *= lengthMultiplier;

		return length;
	}

}
