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
    private static Transition d;
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> e;
    static ArrayList<ViewGroup> a;

    static {
        b = new String[0];
        u_2.c = "TransitionManager";
        u_2.d = new AutoTransition();
        u_2.a = new ArrayList<ViewGroup>();
        u_2.e = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
    }

    // Per-thread map of scene roots to their running transitions, created on demand.
    static ArrayMap<ViewGroup, ArrayList<Transition>> a() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> weakReference = u_2.e.get();
        if (weakReference == null || weakReference.get() == null) {
            weakReference = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(new ArrayMap<ViewGroup, ArrayList<Transition>>());
            u_2.e.set(weakReference);
        }
        return weakReference.get();
    }

    private static void c(ViewGroup viewGroup, Transition transition) {
        final ArrayList<Transition> list = a().get(viewGroup);
        if (list != null && list.size() > 0) {
            final Iterator<Transition> iterator = list.iterator();
            while (iterator.hasNext()) {
                iterator.next().pause((View) viewGroup);
            }
        }
        if (transition != null) {
            transition.captureValues(viewGroup, true);
        }
        final Scene scene = Scene.getCurrentScene(viewGroup);
        if (scene != null) {
            scene.exit();
        }
    }

    private static void b(final ViewGroup viewGroup, final Transition transition) {
        if (transition != null && viewGroup != null) {
            final a transitionListener = new a(transition, viewGroup);
            viewGroup.addOnAttachStateChangeListener(transitionListener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener(transitionListener);
        }
    }

    // Starts a delayed transition on the scene root unless one is already pending for it.
    public static void a(final ViewGroup viewGroup, final Transition transition) {
        if (!u_2.a.contains(viewGroup) && ViewCompat.isLaidOut(viewGroup)) {
            u_2.a.add(viewGroup);
            Transition clone;
            if (transition == null) {
                clone = u_2.d;
            }
            else {
                clone = transition;
            }
            final Transition clone2 = clone.clone();
            c(viewGroup, clone2);
            Scene.setCurrentScene(viewGroup, null);
            b(viewGroup, clone2);
        }
    }

    private static class a implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener
    {
        Transition a;
        ViewGroup b;
        
        a(final Transition transition, final ViewGroup sceneRoot) {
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
            final ArrayList<Transition> list = u_2.a().get(this.b);
            if (list != null && list.size() > 0) {
                final Iterator<Transition> iterator = list.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.b);
                }
            }
            this.a.clearValues(true);
        }
        
        @Override
        public boolean onPreDraw() {
            this.a();
            u_2.a.remove(this.b);
            final ArrayMap<ViewGroup, ArrayList<Transition>> running = u_2.a();
            ArrayList<Transition> list = running.get(this.b);
            ArrayList<Transition> list2 = null;
            if (list == null) {
                list = new ArrayList<Transition>();
                running.put(this.b, list);
            }
            else if (list.size() > 0) {
                list2 = new ArrayList<Transition>(list);
            }
            list.add(this.a);
            this.a.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    running.get(a.this.b).remove(transition);
                }
            });
            this.a.captureValues(this.b, false);
            if (list2 != null) {
                final Iterator<Transition> iterator = list2.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.b);
                }
            }
            this.a.playTransition(this.b);
            return true;
        }
    }
}
