package com.pelnolor.client.settings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The per-frame allowance a render spends on first-time tries of expensive things, so a canvas full
 * of never-seen items cannot blow the frame budget — only a few new keys are tried per frame, the
 * rest wait for their turn. Verdicts stick: a key that is fine is always tried, a key that failed
 * never again.
 */
public final class PictureBudget
{
    /** One key's disposition — tried clean, pinned failed, or not yet weighed. */
    public enum State
    {
        UNTRIED, FINE, FAILED
    }

    private final int newPerFrame;

    private final Map<Object, State> states = new HashMap<>();
    private final Set<Object> triedThisFrame = new HashSet<>();

    public PictureBudget(final int newPerFrame)
    {
        // A negative allowance becomes zero, so no untried key is ever allowed.
        this.newPerFrame = Math.max(0, newPerFrame);
    }

    /** Open a new frame: the first-try allowance begins again (verdicts are kept). */
    public void frame()
    {
        this.triedThisFrame.clear();
    }

    /** Whether this key may be tried right now: known fine, or within the frame's allowance. */
    public boolean mayTry(final Object key)
    {
        State state = this.state(key);

        if (state == State.FINE)
        {
            return true;
        }
        if (state == State.FAILED)
        {
            return false;
        }

        // A key already let through this frame stays allowed without spending the allowance again.
        // add runs only while room remains (&& binds tighter than ||).
        return this.triedThisFrame.contains(key)
                || this.triedThisFrame.size() < this.newPerFrame
                && this.triedThisFrame.add(key);
    }

    /** Mark a key as fine, unless it already failed. */
    public void fine(final Object key)
    {
        // FAILED is sticky: fine never overwrites it, though failed does overwrite FINE.
        if (this.state(key) != State.FAILED)
        {
            this.states.put(key, State.FINE);
        }
    }

    /** Pin this key's failure for good. */
    public void failed(final Object key)
    {
        this.states.put(key, State.FAILED);
    }

    public State state(final Object key)
    {
        State state = this.states.get(key);

        return state == null ? State.UNTRIED : state;
    }

    /** How many keys hold a pinned failure. */
    public int failedCount()
    {
        int count = 0;

        for (State state : this.states.values())
        {
            if (state == State.FAILED)
            {
                count++;
            }
        }

        return count;
    }
}
