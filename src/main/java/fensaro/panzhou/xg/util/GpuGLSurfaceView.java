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

    public GpuGLSurfaceView(Context context, Handler h) {
        super(context);
        this.handler = h;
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
            StringBuffer b = new StringBuffer();
            b.append("GL_RENDERER=").append(gl.glGetString(GL10.GL_RENDERER)).append(",");
            b.append("GL_VENDOR=").append(gl.glGetString(GL10.GL_VENDOR)).append(",");
            b.append("GL_VERSION=").append(gl.glGetString(GL10.GL_VERSION));

            Message msg = new Message();
            msg.what = Constants1.MESSAGE_GET_GPU_INFO_SUCCESS;
            msg.obj = b.toString();
            handler.sendMessage(msg);
        }

        @Override
        public void onDrawFrame(GL10 gl) {

        }

    }
}
