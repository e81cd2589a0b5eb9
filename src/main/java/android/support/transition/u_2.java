package android.support.transition;

import android.annotation.TargetApi;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

@TargetApi(14)
class u_2 {
    private static final String[] b;
    private static String c;
    private static y d;
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<y>>>> e;
    static ArrayList<ViewGroup> a;

    static {
        b = new String[0];
        u_2.c = "TransitionManager";
        u_2.d = new b();
        u_2.a = new ArrayList<ViewGroup>();
        u_2.e = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<y>>>>();
    }

    // Per-thread map of scene roots to their running transitions, created on demand.
    static ArrayMap<ViewGroup, ArrayList<y>> a() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<y>>> weakReference = u_2.e.get();
        if (weakReference == null || weakReference.get() == null) {
            weakReference = new WeakReference<ArrayMap<ViewGroup, ArrayList<y>>>(new ArrayMap<ViewGroup, ArrayList<y>>());
            u_2.e.set(weakReference);
        }
        return weakReference.get();
    }

    private static void c(ViewGroup viewGroup, y transition) {
        final ArrayList<y> list = a().get(viewGroup);
        if (list != null && list.size() > 0) {
            final Iterator<y> iterator = list.iterator();
            while (iterator.hasNext()) {
                iterator.next().a((View) viewGroup);
            }
        }
        if (transition != null) {
            transition.a(viewGroup, true);
        }
        final l scene = l.a(viewGroup);
        if (scene != null) {
            scene.a();
        }
    }

    private static void b(final ViewGroup viewGroup, final y transition) {
        if (transition != null && viewGroup != null) {
            final a transitionListener = new a(transition, viewGroup);
            viewGroup.addOnAttachStateChangeListener(transitionListener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener(transitionListener);
        }
    }

    // Starts a delayed transition on the scene root unless one is already pending for it.
    public static void a(final ViewGroup viewGroup, final y transition) {
        if (!u_2.a.contains(viewGroup) && ViewCompat.isLaidOut(viewGroup)) {
            u_2.a.add(viewGroup);
            y clone;
            if (transition == null) {
                clone = u_2.d;
            }
            else {
                clone = transition;
            }
            final y clone2 = clone.h();
            c(viewGroup, clone2);
            l.a(viewGroup, null);
            b(viewGroup, clone2);
        }
    }

    private static class a implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener
    {
        y a;
        ViewGroup b;
        
        a(final y transition, final ViewGroup sceneRoot) {
            super();
            this.a = transition;
            this.b = sceneRoot;
        }
        
        private void a() {
            this.b.getViewTreeObserver().removeOnPreDrawListener(this);
            this.b.removeOnAttachStateChangeListener(this);
        }
        
        @Override
        public void onViewAttachedToWindow(final View view) {
        }
        
        @Override
        public void onViewDetachedFromWindow(final View view) {
            this.a();
            u_2.a.remove(this.b);
            final ArrayList<y> list = u_2.a().get(this.b);
            if (list != null && list.size() > 0) {
                final Iterator<y> iterator = list.iterator();
                while (iterator.hasNext()) {
                    iterator.next().b(this.b);
                }
            }
            this.a.a(true);
        }
        
        @Override
        public boolean onPreDraw() {
            this.a();
            u_2.a.remove(this.b);
            final ArrayMap<ViewGroup, ArrayList<y>> running = u_2.a();
            ArrayList<y> list = running.get(this.b);
            ArrayList<y> list2 = null;
            if (list == null) {
                list = new ArrayList<y>();
                running.put(this.b, list);
            }
            else if (list.size() > 0) {
                list2 = new ArrayList<y>(list);
            }
            list.add(this.a);
            this.a.a(new y.c() {
                @Override
                public void a(y transition) {
                    running.get(a.this.b).remove(transition);
                }
            });
            this.a.a(this.b, false);
            if (list2 != null) {
                final Iterator<y> iterator = list2.iterator();
                while (iterator.hasNext()) {
                    iterator.next().b(this.b);
                }
            }
            this.a.a(this.b);
            return true;
        }
    }
}
