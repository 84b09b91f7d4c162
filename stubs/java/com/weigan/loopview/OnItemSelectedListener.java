/*
 * Stand-in for com.weigan.loopview.OnItemSelectedListener (the LoopView wheel library, which no
 * registry serves): told the index the wheel settled on.
 */
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
