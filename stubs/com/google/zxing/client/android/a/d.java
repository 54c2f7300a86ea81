package com.google.zxing.client.android.a;

import android.app.Activity;
import android.content.Context;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class d {
    public int a;

    public d(Context context, Activity activity) {
    }

    public boolean a() {
        return false;
    }

    public void a(SurfaceHolder holder) throws IOException {
    }

    public void a(boolean torch) {
    }

    public void b() {
    }
}
