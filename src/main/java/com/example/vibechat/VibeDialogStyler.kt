/*
 * Applies the app's dialog look: a card or transparent window background, the DialogAnim window
 * animation, and button text colours of mint for positive and a highlight colour for negative and
 * neutral. The two style overloads restyle dialogs built elsewhere. createTimePickerDialog returns
 * a themed platform time picker. showCustomTimePicker builds and shows a custom hour and minute
 * wheel dialog. Each of its wheels is set up by configurePicker, which fills in the range and
 * labels and then calls tintPicker to recolour parts reached by reflection.
 */
package com.example.vibechat

import android.app.Dialog
import android.app.TimePickerDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

object VibeDialogStyler {

    /**
     * This generic variant also widens the window to full screen width with wrapped height; the
     * AlertDialog overload below does not resize.
     */
    @JvmStatic
    fun style(dialog: Dialog) {
        dialog.window?.setBackgroundDrawableResource(R.drawable.groups_menu_card_bg)
        // Fill the screen width
        dialog.window?.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        
        dialog.window?.let { window ->
            window.attributes = window.attributes?.apply {
                windowAnimations = R.style.DialogAnim
            }
        }
    }

    @JvmStatic
    fun style(dialog: AlertDialog) {
        dialog.window?.setBackgroundDrawableResource(R.drawable.groups_menu_card_bg)
        dialog.window?.let { window ->
            window.attributes = window.attributes?.apply {
                windowAnimations = R.style.DialogAnim
            }
        }

        // Style the buttons
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(
            ContextCompat.getColor(dialog.context, R.color.vibrant_mint)
        )
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(
            ContextCompat.getColor(dialog.context, R.color.weather_card_highlight)
        )
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setTextColor(
            ContextCompat.getColor(dialog.context, R.color.weather_card_highlight)
        )
    }

    /**
     * Wraps the platform TimePickerDialog with the app theme, in 24-hour mode (the last
     * constructor argument true).
     */
    @JvmStatic
    fun createTimePickerDialog(
        activity: AppCompatActivity,
        hour: Int,
        minute: Int,
        listener: TimePickerDialog.OnTimeSetListener
    ): TimePickerDialog {
        return TimePickerDialog(
            activity,
            R.style.VibeChat_TimePickerDialog,
            listener,
            hour,
            minute,
            true
        ).apply {
            // Colours are set in the show listener because the buttons exist only once the dialog
            // is shown; at construction getButton would return null.
            setOnShowListener {
                getButton(TimePickerDialog.BUTTON_POSITIVE)?.setTextColor(
                    ContextCompat.getColor(activity, R.color.vibrant_mint)
                )
                getButton(TimePickerDialog.BUTTON_NEGATIVE)?.setTextColor(
                    ContextCompat.getColor(activity, R.color.weather_card_highlight)
                )
                getButton(TimePickerDialog.BUTTON_NEUTRAL)?.setTextColor(
                    ContextCompat.getColor(activity, R.color.weather_card_highlight)
                )
            }
        }
    }

    /**
     * Builds its own dialog from a layout instead of TimePickerDialog, with two number wheels and
     * its own cancel and confirm text buttons, then shows it at once; nothing is returned, so
     * callers cannot dismiss it themselves.
     */
    @JvmStatic
    fun showCustomTimePicker(
        activity: AppCompatActivity,
        title: String,
        initialHour: Int,
        initialMinute: Int,
        subtitle: String? = null,
        onConfirm: (hour: Int, minute: Int) -> Unit
    ) {
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_vibe_time_picker, null)
        
        val titleView = view.findViewById<TextView>(R.id.vibe_time_picker_title)
        val subtitleView = view.findViewById<TextView>(R.id.vibe_time_picker_subtitle)
        val hourPicker = view.findViewById<NumberPicker>(R.id.vibe_time_picker_hours)
        val minutePicker = view.findViewById<NumberPicker>(R.id.vibe_time_picker_minutes)
        val cancelBtn = view.findViewById<TextView>(R.id.vibe_time_picker_cancel)
        val confirmBtn = view.findViewById<TextView>(R.id.vibe_time_picker_confirm)
        
        titleView.text = title
        // A null, empty or blank subtitle hides its view entirely instead of leaving empty space.
        if (!subtitle.isNullOrBlank()) {
            subtitleView.text = subtitle
        } else {
            subtitleView.visibility = View.GONE
        }
        
        // Initial values are clamped to the wheel range, e.g. hour 25 becomes 23 and minute -5
        // becomes 0.
        configurePicker(hourPicker, 0, 23, initialHour.coerceIn(0, 23))
        configurePicker(minutePicker, 0, 59, initialMinute.coerceIn(0, 59))
        
        val dialog = AlertDialog.Builder(activity)
            .setView(view)
            .create()
            
        cancelBtn.setOnClickListener { dialog.dismiss() }
        // onConfirm receives the wheels' current values and runs before the dialog is dismissed;
        // cancel dismisses without calling it.
        confirmBtn.setOnClickListener {
            onConfirm(hourPicker.value, minutePicker.value)
            dialog.dismiss()
        }
        
        // Transparent window background, unlike style(), so only the inflated layout's own drawing
        // shows.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.attributes = dialog.window?.attributes?.apply {
            windowAnimations = R.style.DialogAnim
        }
        
        dialog.show()
    }

    /**
     * Order matters: range first, then displayedValues, whose length must equal max - min + 1 (24
     * for hours, 60 for minutes), then the current value.
     */
    private fun configurePicker(picker: NumberPicker, min: Int, max: Int, current: Int) {
        picker.minValue = min
        picker.maxValue = max
        // Zero-padded labels, e.g. 7 is shown as 07.
        picker.displayedValues = (min..max).map { 
            String.format("%02d", it) 
        }.toTypedArray()
        picker.value = current
        // The wheel wraps, so scrolling past 23 returns to 00.
        picker.wrapSelectorWheel = true
        
        // Keep the keyboard from editing the picker's text field
        picker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        
        // Apply styling
        picker.setBackgroundColor(android.graphics.Color.TRANSPARENT)
        
        // Tint the divider and the wheel text
        tintPicker(picker)
    }

    /**
     * Reaches into private NumberPicker fields by reflection; each attempt is independent, and any
     * exception just leaves that part of the default look in place.
     */
    private fun tintPicker(picker: NumberPicker) {
        // Attempt to color the divider
        try {
            val mSelectionDivider = NumberPicker::class.java.getDeclaredField("mSelectionDivider")
            mSelectionDivider.isAccessible = true
            mSelectionDivider.set(picker, android.graphics.drawable.ColorDrawable(
                ContextCompat.getColor(picker.context, R.color.weather_card_stroke)
            ))
        } catch (_: Exception) {}

        // Attempt to color the selection wheel text
        try {
            val mSelectorWheelPaint = NumberPicker::class.java.getDeclaredField("mSelectorWheelPaint")
            mSelectorWheelPaint.isAccessible = true
            (mSelectorWheelPaint.get(picker) as? android.graphics.Paint)?.apply {
               color = ContextCompat.getColor(picker.context, R.color.white)
               // Paint.textSize is in pixels, so 42f is raw pixels, while the EditText size below
               // is in sp.
               textSize = 42f // Custom text size for better visibility
            }
        } catch (_: Exception) {}

        // Iterate through children to set text size for the visible items
        for (i in 0 until picker.childCount) {
            val child = picker.getChildAt(i)
            if (child is android.widget.EditText) {
                child.setTextColor(ContextCompat.getColor(picker.context, R.color.white))
                // TextView.setTextSize(float) takes sp.
                child.textSize = 24f // Custom text size for the items themselves
                // Disabling the inner EditText stops typing into the value while the wheel can
                // still be scrolled.
                child.isEnabled = false // Disable manual editing to maintain "wheel" feel
            }
        }
        
        // Redraws so the changed paint and divider show without waiting for the next scroll.
        picker.invalidate()
    }
}
