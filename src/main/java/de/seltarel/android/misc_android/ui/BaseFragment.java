package de.seltarel.android.misc_android.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

/**
 * Every override only delegates to super. The final ones cannot be overridden by subclasses, while
 * a and b stay open for them.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public final void onAttach(Context context){
        super.onAttach(context);
    }

    @Override
    public void a(@Nullable Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public final void h(@Nullable Bundle savedInstanceState) {
        super.h(savedInstanceState);
    }

    @Override
    public final void d(Bundle outState) {
        super.d(outState);
    }

    @Override
    public final void g() {
        super.g();
    }

    @Override
    public final void v() {
        super.v();
    }

    @Override
    public final void c_() {
        super.c_();
    }

    @Override
    public final void c() {
        super.c();
    }

    @Override
    public void b(Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public final void h() {
        super.h();
    }

    @Override
    public final void d_() {
        super.d_();
    }

    @Override
    public final void f() {
        super.f();
    }
}
