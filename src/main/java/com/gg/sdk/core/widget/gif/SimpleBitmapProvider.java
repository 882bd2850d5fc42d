/*
 * Supplies GifDecoder with newly allocated bitmaps and arrays, with no pooling: a released bitmap
 * is recycled, and released arrays are left for the garbage collector.
 */
package com.gg.sdk.core.widget.gif;

import android.graphics.Bitmap;

final class SimpleBitmapProvider implements GifDecoder.BitmapProvider
{
	@Override
	public Bitmap obtain( int width, int height, Bitmap.Config config )
	{
		return Bitmap.createBitmap( width, height, config );
	}

	@Override
	public void release( Bitmap bitmap )
	{
		bitmap.recycle();
	}

	@Override
	public byte [ ] obtainByteArray( int size )
	{
		return new byte [ size ];
	}

	@Override
	public int [ ] obtainIntArray( int size )
	{
		return new int [ size ];
	}

	@Override
	public void release( byte [ ] bytes )
	{
	}

	@Override
	public void release( int [ ] array )
	{
	}
}
