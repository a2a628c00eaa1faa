package com.veldanor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

public class GraphicsUtil {

    /**
     * Returns the centre square of the bitmap drawn as a circle, with a white ring borderWidth
     * pixels wide around it; the corners are transparent.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap, int borderWidth) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        float radius = size / 2f;

        Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);
        border.setColor(Color.WHITE);
        canvas.drawCircle(radius, radius, radius, border);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        picture.setShader(shader);
        canvas.drawCircle(radius, radius, Math.max(radius - borderWidth, 0), picture);
        return output;
    }
}
