// Stand-in for the GL thread's GL10, with which tests and runs play the renderer's part where
// no GL thread runs (Robolectric): every call does nothing, but glGenTextures hands out
// distinct texture names.
package com.aldabex.beerprank.gl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class GL10StandIn {

    public static GL10 create() {
        final int[] nextName = {1};
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGenTextures") && args[1] instanceof IntBuffer) {
                        IntBuffer names = (IntBuffer) args[1];
                        for (int i = 0; i < (int) args[0]; i++) {
                            names.put(names.position() + i, nextName[0]++);
                        }
                    }
                    return null;
                });
    }
}
