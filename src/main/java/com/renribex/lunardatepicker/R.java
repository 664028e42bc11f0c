package com.renribex.lunardatepicker;

public final class R {
    public static final class attr {
        public static final int numberPickerStyle=0x7f010000;
        public static final int solidColor=0x7f010001;
        public static final int selectionDivider=0x7f010002;
        public static final int selectionDividerHeight=0x7f010003;
        public static final int selectionDividersDistance=0x7f010004;
        public static final int internalMinHeight=0x7f010005;
        public static final int internalMaxHeight=0x7f010006;
        public static final int internalMinWidth=0x7f010007;
        public static final int internalMaxWidth=0x7f010008;
        public static final int internalLayout=0x7f010009;
        public static final int virtualButtonPressedDrawable=0x7f01000a;
    };
    public static final class color {
        public static final int transparent=0x7f060000;
    };
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090000;
        public static final int activity_vertical_margin=0x7f090001;
    };
    public static final class drawable {
        public static final int ic_launcher=0x7f0200a1;
        public static final int item_background_holo_dark=0x7f0200ae;
        public static final int item_background_holo_light=0x7f0200af;
        public static final int list_focused_holo=0x7f0200b3;
        public static final int list_longpressed_holo=0x7f0200b4;
        public static final int list_pressed_holo_dark=0x7f0200b5;
        public static final int list_pressed_holo_light=0x7f0200b6;
        public static final int list_selector_background_transition_holo_dark=0x7f0200b7;
        public static final int list_selector_background_transition_holo_light=0x7f0200b8;
        public static final int list_selector_disabled_holo_dark=0x7f0200b9;
        public static final int list_selector_disabled_holo_light=0x7f0200ba;
        public static final int np_numberpicker_selection_divider=0x7f0200c1;
    };
    public static final class id {
        public static final int np__decrement=0x7f070001;
        public static final int np__increment=0x7f070000;
        public static final int np__numberpicker_input=0x7f070088;
        public static final int pickers=0x7f070062;
        public static final int day=0x7f070064;
        public static final int lunarDatePicker=0x7f070066;
        public static final int month=0x7f070063;
        public static final int solaireDatePicker=0x7f070067;
        public static final int type=0x7f070065;
        public static final int lunar=0x7f070002;
        public static final int solaire=0x7f070003;
    };
    public static final class layout {
        public static final int number_picker_with_selector_wheel=0x7f03002d;

	/* LunarDatePicker
         */
        public static final int chinese_date_picker=0x7f03001b;
        public static final int combo_date_picker_dialog=0x7f03001c;
    };
    public static final class string {
        public static final int date_time_set=0x7f0a0000;
        public static final int type_lunar=0x7f0a0001;
        public static final int type_solaire=0x7f0a0002;
        public static final int date_title=0x7f0a0003;
    };
    public static final class styleable {
        /** Attributes that can be used with a NumberPicker.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #NumberPicker_internalLayout com.renribex.lunardatepicker:internalLayout}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_internalMaxHeight com.renribex.lunardatepicker:internalMaxHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_internalMaxWidth com.renribex.lunardatepicker:internalMaxWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_internalMinHeight com.renribex.lunardatepicker:internalMinHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_internalMinWidth com.renribex.lunardatepicker:internalMinWidth}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_selectionDivider com.renribex.lunardatepicker:selectionDivider}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_selectionDividerHeight com.renribex.lunardatepicker:selectionDividerHeight}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_selectionDividersDistance com.renribex.lunardatepicker:selectionDividersDistance}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_solidColor com.renribex.lunardatepicker:solidColor}</code></td><td></td></tr>
           <tr><td><code>{@link #NumberPicker_virtualButtonPressedDrawable com.renribex.lunardatepicker:virtualButtonPressedDrawable}</code></td><td></td></tr>
           </table>
           @see #NumberPicker_internalLayout
           @see #NumberPicker_internalMaxHeight
           @see #NumberPicker_internalMaxWidth
           @see #NumberPicker_internalMinHeight
           @see #NumberPicker_internalMinWidth
           @see #NumberPicker_selectionDivider
           @see #NumberPicker_selectionDividerHeight
           @see #NumberPicker_selectionDividersDistance
           @see #NumberPicker_solidColor
           @see #NumberPicker_virtualButtonPressedDrawable
         */
        public static final int[] NumberPicker = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a
        };
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#internalLayout}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:internalLayout
        */
        public static final int NumberPicker_internalLayout = 8;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#internalMaxHeight}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:internalMaxHeight
        */
        public static final int NumberPicker_internalMaxHeight = 5;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#internalMaxWidth}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:internalMaxWidth
        */
        public static final int NumberPicker_internalMaxWidth = 7;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#internalMinHeight}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:internalMinHeight
        */
        public static final int NumberPicker_internalMinHeight = 4;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#internalMinWidth}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:internalMinWidth
        */
        public static final int NumberPicker_internalMinWidth = 6;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#selectionDivider}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:selectionDivider
        */
        public static final int NumberPicker_selectionDivider = 1;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#selectionDividerHeight}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:selectionDividerHeight
        */
        public static final int NumberPicker_selectionDividerHeight = 2;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#selectionDividersDistance}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:selectionDividersDistance
        */
        public static final int NumberPicker_selectionDividersDistance = 3;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#solidColor}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:solidColor
        */
        public static final int NumberPicker_solidColor = 0;
        /**
          <p>This symbol is the offset where the {@link com.renribex.lunardatepicker.R.attr#virtualButtonPressedDrawable}
          attribute's value can be found in the {@link #NumberPicker} array.
          @attr name com.renribex.lunardatepicker:virtualButtonPressedDrawable
        */
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
    };
    public static final class style {
        public static final int AppBaseTheme=0x7f080004;
        public static final int AppTheme=0x7f080005;
        /**  NumberPicker style
         */
        public static final int NPWidget=0x7f080000;
        public static final int NPWidget_Holo_Light_NumberPicker=0x7f080003;
        public static final int NPWidget_Holo_NumberPicker=0x7f080002;
        public static final int NPWidget_NumberPicker=0x7f080001;
    };
}
