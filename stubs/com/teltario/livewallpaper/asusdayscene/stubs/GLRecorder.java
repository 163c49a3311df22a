package com.teltario.livewallpaper.asusdayscene.stubs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Stand-in for the GL device, which can't run here. A GL10/GL11/GL11Ext that records each call it
 * gets (the method name, then copies of its arguments), hands out new names from glGenTextures,
 * answers GL_MAX_TEXTURE_SIZE from glGetIntegerv and GL_NO_ERROR (0) from glGetError. It draws
 * nothing; tests and the start example read what the scene drew from mCalls.
 */
public class GLRecorder implements InvocationHandler {

    public static final int MAX_TEXTURE_SIZE = 2048;

    public final List<Object[]> mCalls = new ArrayList<Object[]>();
    public final GL10 mGL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class, GL11.class, GL11Ext.class}, this);
    private int mNextName = 1;

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(this, args);
        }
        String name = method.getName();
        if (name.equals("glGenTextures")) {
            int[] names = (int[]) args[1];
            for (int i = 0; i < (Integer) args[0]; i++) {
                names[(Integer) args[2] + i] = mNextName++;
            }
        } else if (name.equals("glGetIntegerv") && (Integer) args[0] == GL10.GL_MAX_TEXTURE_SIZE) {
            ((int[]) args[1])[(Integer) args[2]] = MAX_TEXTURE_SIZE;
        }

        Object[] call = new Object[args == null ? 1 : args.length + 1];
        call[0] = name;
        for (int i = 1; i < call.length; i++) {
            Object arg = args[i - 1];
            call[i] = arg instanceof float[] ? ((float[]) arg).clone()
                    : arg instanceof int[] ? ((int[]) arg).clone() : arg;
        }
        mCalls.add(call);
        return method.getReturnType() == int.class ? Integer.valueOf(0) : null;
    }
}
