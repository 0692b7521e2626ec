/*
 * Holds per-child layout settings for a CoordinatorLayout on top of the usual size and margins:
 * gravity, anchor, keyline, inset edges, dodge flags and an optional ChildBehavior. The attribute
 * constructor reads these from XML. When a behavior class name is given, it resolves the name,
 * gets the constructor through a per-thread cache, creates the behavior and then calls its
 * onAttachedToParams. The other constructors carry over only what the ViewGroup superclasses copy.
 */
package app.coordinator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import app.zones.res.AttrIds;
import helpers.HashUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters describing the desired layout for a child of a {@link CoordinatorLayout}.
 */
public final class ChildLayoutParams extends ViewGroup.MarginLayoutParams {
    public int insetOffsetX;
    public int insetOffsetY;

    public View dodgeView;

    public View anchorView;

    public boolean dodgedStart;
    public boolean dodgedEnd;

    /**
     * Indicates if a behavior has been set using the attribute.
     */
    public boolean hasBehavior = false;

    public int gravity = Gravity.NO_GRAVITY;
    public int anchorGravity = Gravity.NO_GRAVITY;
    public int keylineOffset = -1;
    public int anchorId = View.NO_ID;

    public int insetEdge = 0;
    public int dodgeInsetEdge = 0;

    /**
     * A {@link Rect} used when calculating insets.
     */
    public final Rect insetRect;

    /**
     * The behavior that the child view should obey.
     */
    public ChildBehavior behavior;

    public ChildLayoutParams() {
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so params built this way wrap their content
        // in both directions.
        super(-2, -2);
        insetRect = new Rect();
    }

    public ChildLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.insetRect = new Rect();
        // Attributes are read by position within AttrIds.styleableAttrs, so the indexes below must
        // match that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, AttrIds.styleableAttrs);
        this.gravity = a.getInteger(0, Gravity.NO_GRAVITY);
        this.anchorId = a.getResourceId(1, View.NO_ID);
        this.anchorGravity = a.getInteger(2, Gravity.NO_GRAVITY);
        this.keylineOffset = a.getInteger(6, -1);
        this.insetEdge = a.getInt(5, 0);
        this.dodgeInsetEdge = a.getInt(4, 0);
        // hasBehavior records that the attribute exists even when its value is empty; in that case
        // behavior stays null.
        this.hasBehavior = a.hasValue(3);

        if (hasBehavior) {
            String name = a.getString(3);
            ChildBehavior parsed;
            if (TextUtils.isEmpty(name)) {
                parsed = null;
            } else {
                // A leading dot is resolved against the application package, e.g. ".MyBehavior" in
                // package org.sample.app becomes org.sample.app.MyBehavior. A bare name with no
                // dot gets the string in CoordinatorLayout.v_3 and a dot prepended, but only when
                // that string is non-empty.
                if (name.startsWith(".")) {
                    // relative to the application package
                    name = context.getPackageName() + name;
                } else if (name.indexOf('.') < 0) {
                    String widgetPackage = CoordinatorLayout.v_3;
                    if (!TextUtils.isEmpty(widgetPackage)) {
                        name = widgetPackage + "." + name;
                    }
                }
                try {
                    // constructors are cached per thread by class name
                    ThreadLocal constructors = CoordinatorLayout.x;
                    Map map = (Map) constructors.get();
                    if (map == null) {
                        map = new HashMap<>();
                        constructors.set(map);
                    }
                    Constructor constructor = (Constructor) map.get(name);
                    // The cache key is the resolved name. On a miss the class is loaded without
                    // running its static initializer, and its constructor taking the
                    // CoordinatorLayout.w_3 parameter types is stored for later inflations on this
                    // thread.
                    if (constructor == null) {
                        constructor = Class.forName(name, false, context.getClassLoader())
                                .getConstructor(CoordinatorLayout.w_3);
                        constructor.setAccessible(true);
                        map.put(name, constructor);
                    }
                    // Any failure, from a missing class to an exception inside the constructor, is
                    // rethrown as a RuntimeException naming the class, so inflation stops rather
                    // than dropping the behavior.
                    parsed = (ChildBehavior) constructor.newInstance(context, attrs);
                } catch (Exception e) {
                    throw new RuntimeException(HashUtils.concat("Could not inflate Behavior subclass ", name), e);
                }
            }
            this.behavior = parsed;
        }

        a.recycle();

        if (behavior != null) {
            // If we have a behavior, dispatch that it has been attached
            behavior.onAttachedToParams(this);
        }
    }

    /**
     * Only size and margins pass through the superclass copy; gravity, anchor, inset edges and
     * dodge flags start at their defaults, and behavior stays null.
     */
    public ChildLayoutParams(ChildLayoutParams source) {
        super(source);
        this.insetRect = new Rect();
    }

    public ChildLayoutParams(ViewGroup.MarginLayoutParams source) {
        super(source);
        this.insetRect = new Rect();
    }

    public ChildLayoutParams(ViewGroup.LayoutParams p) {
        super(p);
        this.insetRect = new Rect();
    }

    /**
     * Edge 0 maps to dodgedStart and 1 to dodgedEnd; any other value reports not dodged.
     */
    public final boolean isEdgeDodged(int edge) {
        switch (edge) {
            case 0:
                return dodgedStart;
            case 1:
                return dodgedEnd;
            default:
                return false;
        }
    }
}
