package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

/** Stand-in for the umeng social SDK's UMImage: a local image file to share. */
public class UMImage {
	public final File file;

	public UMImage(Context context, File file) {
		this.file = file;
	}
}
