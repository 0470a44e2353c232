package com.minevan.bubbles.slime.cool.wallpapers;

/**
 * Told which photo of the grid was tapped, by its adapter position.
 */
public interface PhotoClickListener {
    void onPhotoClick(int aIndex);
}
