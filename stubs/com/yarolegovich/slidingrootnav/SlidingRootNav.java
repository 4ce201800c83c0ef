/*
 * Replacement for SlidingRootNav (com.yarolegovich:sliding-root-nav), which is not served: the
 * activity's content slides right and shrinks to uncover a menu layout behind it.
 */
package com.yarolegovich.slidingrootnav;

/**
 * Has fewer methods than the library's SlidingRootNav, which also offers a closed check, menu
 * locking and animated flags for openMenu and closeMenu.
 */
public interface SlidingRootNav {
    boolean isMenuOpened();

    void openMenu();

    void closeMenu();
}
