/*
 * Runs delayed layout transitions: a caller begins one on a scene root, changes that root's views,
 * and the change animates on the next draw. beginDelayedTransition captures start values with a
 * clone of the chosen transition. MultiListener then waits for the root's next pre-draw, captures
 * end values and plays the clone. Transitions already running on the root are paused while start
 * values are taken and resumed once the new one starts. sPendingTransitions holds roots that are
 * waiting for that pre-draw, and a per-thread map lists each root's transitions until they end.
 */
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
class TransitionManagerPort {
    private static final String[] EMPTY_STRINGS;
    private static String LOG_TAG;
    private static Transition sDefaultTransition;
    /**
     * Held weakly so the map can be reclaimed; if it has been, getRunningTransitions starts an
     * empty one and earlier entries are forgotten.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> sRunningTransitions;
    static ArrayList<ViewGroup> sPendingTransitions;

    static {
        EMPTY_STRINGS = new String[0];
        LOG_TAG = "TransitionManager";
        sDefaultTransition = new AutoTransition();
        sPendingTransitions = new ArrayList<ViewGroup>();
        sRunningTransitions = new ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>();
    }

    // Per-thread map of scene roots to their running transitions, created on demand.
    static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> weakReference = sRunningTransitions.get();
        if (weakReference == null || weakReference.get() == null) {
            weakReference = new WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>(new ArrayMap<ViewGroup, ArrayList<Transition>>());
            sRunningTransitions.set(weakReference);
        }
        return weakReference.get();
    }

    /**
     * Takes the start state. Running transitions on the root are paused first so their in-progress
     * values are not captured as the start, then start values are captured and the current scene
     * exits.
     */
    private static void sceneChangeSetup(ViewGroup viewGroup, Transition transition) {
        final ArrayList<Transition> list = getRunningTransitions().get(viewGroup);
        if (list != null && list.size() > 0) {
            final Iterator<Transition> iterator = list.iterator();
            while (iterator.hasNext()) {
                iterator.next().pause(viewGroup);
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

    /**
     * One object serves as both listeners: the next pre-draw plays the transition, while a detach
     * before it drops the transition. A null root or transition registers nothing.
     */
    private static void sceneChangeRunTransition(final ViewGroup viewGroup, final Transition transition) {
        if (transition != null && viewGroup != null) {
            final MultiListener transitionListener = new MultiListener(transition, viewGroup);
            viewGroup.addOnAttachStateChangeListener(transitionListener);
            viewGroup.getViewTreeObserver().addOnPreDrawListener(transitionListener);
        }
    }

    // Starts a delayed transition on the scene root unless one is already pending for it.
    public static void beginDelayedTransition(final ViewGroup viewGroup, final Transition transition) {
        // A root that is still pending is skipped, so further calls made before its next draw fold
        // into the first transition. A root not yet laid out is skipped because it has no start
        // values to capture.
        if (!sPendingTransitions.contains(viewGroup) && ViewCompat.isLaidOut(viewGroup)) {
            sPendingTransitions.add(viewGroup);
            Transition template;
            if (transition == null) {
                template = sDefaultTransition;
            }
            else {
                template = transition;
            }
            // Cloned so the captured values and the end listener added later belong to this run
            // only, not to the shared default or the caller's object.
            final Transition clone = template.clone();
            sceneChangeSetup(viewGroup, clone);
            // Clears the root's current scene, since the coming change is not a Scene.
            Scene.setCurrentScene(viewGroup, null);
            sceneChangeRunTransition(viewGroup, clone);
        }
    }

    private static class MultiListener implements ViewTreeObserver.OnPreDrawListener, View.OnAttachStateChangeListener
    {
        Transition mTransition;
        ViewGroup mSceneRoot;
        
        MultiListener(final Transition transition, final ViewGroup sceneRoot) {
            super();
            this.mTransition = transition;
            this.mSceneRoot = sceneRoot;
        }
        
        /**
         * Runs first in both callbacks, so each transition reacts to only one pre-draw or detach.
         */
        private void removeListeners() {
            this.mSceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            this.mSceneRoot.removeOnAttachStateChangeListener(this);
        }
        
        @Override
        public void onViewAttachedToWindow(final View view) {
        }
        
        @Override
        public void onViewDetachedFromWindow(final View view) {
            // Detached before drawing: the transition is dropped, the transitions paused in
            // sceneChangeSetup are resumed and its captured values are cleared.
            this.removeListeners();
            sPendingTransitions.remove(this.mSceneRoot);
            final ArrayList<Transition> list = getRunningTransitions().get(this.mSceneRoot);
            if (list != null && list.size() > 0) {
                final Iterator<Transition> iterator = list.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.mSceneRoot);
                }
            }
            this.mTransition.clearValues(true);
        }
        
        @Override
        public boolean onPreDraw() {
            this.removeListeners();
            sPendingTransitions.remove(this.mSceneRoot);
            final ArrayMap<ViewGroup, ArrayList<Transition>> running = getRunningTransitions();
            ArrayList<Transition> list = running.get(this.mSceneRoot);
            // Copied before the new transition is added, so only the earlier ones paused in
            // sceneChangeSetup are resumed below.
            ArrayList<Transition> previousRunning = null;
            if (list == null) {
                list = new ArrayList<Transition>();
                running.put(this.mSceneRoot, list);
            }
            else if (list.size() > 0) {
                previousRunning = new ArrayList<Transition>(list);
            }
            list.add(this.mTransition);
            // Takes the finished transition off the root's running list, so the list holds only
            // unfinished ones.
            this.mTransition.addListener(new TransitionListenerAdapter() {
                @Override
                public void onTransitionEnd(Transition transition) {
                    running.get(MultiListener.this.mSceneRoot).remove(transition);
                }
            });
            // End values are captured here, after the caller's changes and before the frame is
            // drawn.
            this.mTransition.captureValues(this.mSceneRoot, false);
            if (previousRunning != null) {
                final Iterator<Transition> iterator = previousRunning.iterator();
                while (iterator.hasNext()) {
                    iterator.next().resume(this.mSceneRoot);
                }
            }
            this.mTransition.playTransition(this.mSceneRoot);
            // True lets this frame draw.
            return true;
        }
    }
}
