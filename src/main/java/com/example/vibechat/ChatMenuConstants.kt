/*
 * Holds the menu item ids for the paste-text and paste-image actions.
 */
package com.example.vibechat

object ChatMenuConstants {
    const val MENU_PASTE_TEXT = 1001
    const val MENU_PASTE_IMAGE = 1002
}
