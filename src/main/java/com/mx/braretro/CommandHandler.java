/*
 * A toolbar button's click reaches this with the button's command id, as MxToolBarTest shows.
 */
package com.mx.braretro;

import android.view.View;

/**
 * Receives the command ids that buttons, menus and keys send.
 */
public interface CommandHandler {
	boolean handleCommand(int commandid, View view);
}
