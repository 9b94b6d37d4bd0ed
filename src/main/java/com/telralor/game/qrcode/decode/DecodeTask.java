/*
 * Decodes an ImageSource with zxing on the AsyncTask background thread. Then, on the main thread,
 * it reports either failure or the Result plus a greyscale Bitmap of the source through the
 * callback. stopDecoding both cancels the task and sets a flag that blocks any delivery.
 */
package com.telralor.game.qrcode.decode;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;

public class DecodeTask extends AsyncTask<Void, Void, Result> {

	private DecodeCallback callback;
	private ImageSource source;
	private Bitmap bitmap;
	private boolean cancelled = false;

	public DecodeTask(ImageSource source, DecodeCallback callback) {
		super();
		this.source = source;
		this.callback = callback;
	}

	@Override
	protected Result doInBackground(Void... params) {
		return decode(params);
	}

	protected Result decode(Void... params) {

		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));

		Hashtable<DecodeHintType, Object> tmpHints = new Hashtable<DecodeHintType, Object>(3);
		tmpHints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// The callback is also handed to the reader as the point callback, so it receives
		// candidate points while detection runs.
		tmpHints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, callback);

		MultiFormatReader reader = new MultiFormatReader();
		reader.setHints(tmpHints);

		long start = System.currentTimeMillis();
		try {
			Result rawResult = reader.decodeWithState(binaryBitmap);
			// The bitmap is built only after a successful decode and kept in a field until
			// onPostExecute delivers it.
			this.bitmap = this.source.toBitmap();
			Log.d("DecodeThread",
					"Decode use " + (System.currentTimeMillis() - start) + "ms");
			return rawResult;
		} catch (ReaderException re) {
			// Any ReaderException, such as nothing found or a checksum or format error, becomes
			// null, which deliverResult turns into onDecodeFailed.
			return null;
		} finally {
			reader.reset();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		deliverResult(result);
	}

	protected void deliverResult(Result result) {
		if (callback != null && !this.cancelled) {
			if (result == null) {
				callback.onDecodeFailed(source);
			} else {
				callback.onDecodeSucceeded(result, source, bitmap);
			}
		}
	}

	public void stopDecoding() {
		cancelled = true;
		cancel(true);
	}
}
