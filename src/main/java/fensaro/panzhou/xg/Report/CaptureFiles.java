package fensaro.panzhou.xg.Report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 保存相机返回的照片（"data" 中的图片）和录像（返回的文件）到应用的外部文件目录
 */
class CaptureFiles {

	static File savePhoto(Context ctx, Intent data, String prefix) throws IOException {
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		File file = newFile(ctx, Environment.DIRECTORY_PICTURES, prefix, ".jpg");
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	static File saveVideo(Context ctx, Intent data, String prefix) throws IOException {
		File file = newFile(ctx, Environment.DIRECTORY_MOVIES, prefix, ".mp4");
		InputStream in = ctx.getContentResolver().openInputStream(data.getData());
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		out.close();
		return file;
	}

	private static File newFile(Context ctx, String type, String prefix, String ending) {
		File dir = ctx.getExternalFilesDir(type);
		dir.mkdirs();
		return new File(dir, prefix + "_" + System.currentTimeMillis() + ending);
	}
}
