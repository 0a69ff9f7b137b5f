/*
 * GL view whose renderer, once its surface is created, reads the GPU renderer, vendor and version
 * strings and sends them to the given Handler as MESSAGE_GET_GPU_INFO_SUCCESS (12). Drawing does
 * nothing.
 */
package fensaro.panzhou.xg.util;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GpuGLSurfaceView extends GLSurfaceView {
    private Handler handler;
    private ReadGPUInfo mRenderer;

    public GpuGLSurfaceView(Context context, Handler handler) {
        super(context);
        this.handler = handler;
        // Asks for 8 bits each of red, green, blue and alpha, with no depth or stencil buffer.
        // GLSurfaceView requires this call to come before setRenderer.
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);//GPUInfo获取
        mRenderer = new ReadGPUInfo();
        setRenderer(mRenderer);
    }

    class ReadGPUInfo implements Renderer {

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {

        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            StringBuffer gpuInfo = new StringBuffer();
            // Produces text such as GL_RENDERER=r,GL_VENDOR=v,GL_VERSION=x, with commas between
            // the entries and none at the end.
            gpuInfo.append("GL_RENDERER=").append(gl.glGetString(GL10.GL_RENDERER)).append(",");
            gpuInfo.append("GL_VENDOR=").append(gl.glGetString(GL10.GL_VENDOR)).append(",");
            gpuInfo.append("GL_VERSION=").append(gl.glGetString(GL10.GL_VERSION));

            Message msg = new Message();
            msg.what = Constants1.MESSAGE_GET_GPU_INFO_SUCCESS;
            msg.obj = gpuInfo.toString();
            // onSurfaceCreated runs on the GL thread, and sending through the Handler moves the
            // result to the Handler's thread. A recreated context sends the message again.
            handler.sendMessage(msg);
        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }

    }
}
