/*
 * Text layer that shows one character drawn in a custom font; the font comes from the layer's
 * CharacterLayerType through CustomFontManager. The type is set by the character constructor, by
 * template parsing, or by a choice in the character chooser dialog, and each of these also swaps
 * the font. Size is controlled only through text size: the width and height resize buttons are
 * hidden, the element view wraps its content, and drag deltas step the size by 3 dp within 40 to
 * 280 dp. The type is written to JSON under characterLayerType and read back case-insensitively by
 * CharacterLayerType.from.
 */
package com.dortalor.imageeditor.editor;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;

import com.zentelin.keyboard.iphonekeyboard.R;
import com.dortalor.imageeditor.utils.CustomFontLanguage;

import app.blur.CharacterSelectFragment;

import transliteration.CustomFontManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CharacterLayer extends TextLayer
{
    /**
     * Bounds returned by getMinTextSizeInDp and getMaxTextSizeInDp, which doResizeByDelta clamps
     * to.
     */
    public static final int MIN_CHARACTER_TEXT_SIZE_IN_DP = 40;
    public static final int MAX_CHARACTER_TEXT_SIZE_IN_DP = 280;
    public static final int DEFAULT_CHARACTER_TEXT_SIZE_IN_DP = 120;

    /**
     * Selects the font repository. Set by the character constructor, by parseTemplateConfiguration
     * when its key is present, and by a chooser selection.
     */
    CharacterLayerType characterLayerType;

    public CharacterLayer(Editor parentEditor, JSONObject characterLayerJSON, JSONObject savedInstanceStateJSON,
                          SimpleLayerCallbacks callbacks) throws JSONException
    {
        super(parentEditor, characterLayerJSON, savedInstanceStateJSON, callbacks);
    }

    public CharacterLayer(Editor parentEditor, String defaultString, int textSizeInDp, int textColor,
                          CharacterLayerType characterLayerType, SimpleLayerCallbacks callbacks)
    {
        // The same string is passed for both text arguments. The font is fetched from the
        // parameter before the field itself is assigned.
        super(parentEditor, defaultString, defaultString, textSizeInDp, textColor,
            CustomFontManager.getRepository(parentEditor.context, characterLayerType.getCustomFontLanguage()).getFont(),
            callbacks);

        this.characterLayerType = characterLayerType;
    }

    private void showCharacterChooserDialog()
    {
        // The current character, the first char of textContentInUnicode, is passed as the
        // preselection. The text must therefore not be empty here, since charAt(0) on an empty
        // string throws.
        final CharacterSelectFragment characterSelectFragment =
            CharacterSelectFragment.newInstance(characterLayerType, textContentInUnicode.charAt(0), new CharacterSelectListener());

        characterSelectFragment.show(editor.parentActivity.getSupportFragmentManager(), "fragment_select_character");
    }
    public class CharacterSelectListener implements CharacterSelectFragment.OnCharacterSelectedListener
    {
        public void onCharacterCancelled()
        {
        }

        @Override
        public void onCharacterSelected(CharacterLayerType characterLayerType, Character selectedCharacter)
        {
            CharacterLayer.this.characterLayerType = characterLayerType;
            // customFont is replaced before setTypeface below reads it, so the view gets the
            // typeface of the newly chosen type.
            CharacterLayer.this.customFont =
                CustomFontManager.getRepository(context, characterLayerType.getCustomFontLanguage()).getFont();
            // The stored text content and the view's text are both set to the one chosen
            // character.
            setTextContent("" + selectedCharacter, "" + selectedCharacter);
            elementView.setText("" + selectedCharacter);
            elementView.setTypeface(customFont.getTypeface(context));
        }
    }

    @Override
    public boolean handleFloatingOverlayLayerButtonPanelButtonClick(View view)
    {
        // Parent buttons are handled first. Only a click the parent did not consume is compared
        // with the change-character button.
        boolean parentResult = super.handleFloatingOverlayLayerButtonPanelButtonClick(view);
        if (parentResult) return true;

        if (view.getId() == R.id.llLayerInlineCenteredButton_changeCharacter)
        {
            showCharacterChooserDialog();

            return true;
        }

        return false;
    }

    @Override
    public void initTextFlow()
    {
        super.initTextFlow();
    }

    @Override
    public void initializeCommonOptionsPopupControls_DuplicateButton()
    {
        super.initializeCommonOptionsPopupControls_DuplicateButton();

        // A character layer can be duplicated, so both duplicate controls are forced visible after
        // the parent setup.
        imgCommonOptionsPopupControlsDuplicateButton.setVisibility(View.VISIBLE);
        llDuplicateLayerButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void initTextStyle()
    {
        super.initTextStyle();
    }

    @Override
    public void initializeElementView()
    {
        super.initializeElementView();
    }

    @Override
    public void initializeButtonPanelControls()
    {
        super.initializeButtonPanelControls();

        // Text changes only through the character chooser, so the change-text button is hidden.
        llButtonPanelChangeTextButton.setVisibility(View.GONE);
    }

    @Override
    public void initializeButtonPanelControls_CommonOptionItems()
    {
        super.initializeButtonPanelControls_CommonOptionItems();

        // Full width or height does not apply to a wrapped single glyph, so that option is hidden.
        llLayerCommonOptionUseFullWidthOrHeight.setVisibility(View.GONE);
        llLayerCommonOptionUseFullWidthOrHeight.setVisibility(View.GONE);
    }

    @Override
    @CallSuper
    public void initializeInlineControls()
    {
        super.initializeInlineControls();

        // Wrap content makes the view's size follow the glyph, which is why resizing goes through
        // text size.
        elementViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        elementViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getElementView().setLayoutParams(elementViewLayoutParams);
    }

    @Override
    @CallSuper
    public void showAllInlineButtons()
    {
        super.showAllInlineButtons();

        // The width and height resize buttons stay hidden whether the other inline buttons are
        // shown or hidden.
        imgInlineResizeHeightButton.setVisibility(View.GONE);
        imgInlineResizeWidthButton.setVisibility(View.GONE);
    }

    @Override
    @CallSuper
    public void hideAllInlineButtons()
    {
        super.hideAllInlineButtons();

        imgInlineResizeHeightButton.setVisibility(View.GONE);
        imgInlineResizeWidthButton.setVisibility(View.GONE);
    }

    @Override
    public void doResizeByDelta(int dx, int dy)
    {
        // Only the larger of the two deltas counts, and ties go to dy. A delta of magnitude 1 or
        // less changes nothing, and each step is exactly 3 dp. Example: size 120 with dx 10, dy 4
        // gives 123; dx -2, dy -5 gives 117; size 279 with dy 8 gives 282, which is clamped to
        // 280.
        float newTextSizeInDp = this.textSize;

        if (Math.abs(dx) > Math.abs(dy))
        {
            if (dx > 1)
            {
                newTextSizeInDp += 3.0f;
            }
            else if (dx < -1)
            {
                newTextSizeInDp -= 3.0f;
            }
        }
        else
        {
            if (dy > 1)
            {
                newTextSizeInDp += 3.0f;
            }
            else if (dy < -1)
            {
                newTextSizeInDp -= 3.0f;
            }
        }
        if (newTextSizeInDp < getMinTextSizeInDp()) newTextSizeInDp = getMinTextSizeInDp();
        else if (newTextSizeInDp > getMaxTextSizeInDp()) newTextSizeInDp = getMaxTextSizeInDp();

        // The stored size is cast to int while the view gets the float. Starting from a whole
        // textSize, whole steps and bounds keep the value whole, so the cast loses nothing.
        this.textSize = (int) newTextSizeInDp;
        elementView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, newTextSizeInDp);

        // Runs after the new size is applied, so the size reference reflects the updated view.
        updateSizeReferenceFromElementView();
    }

    @Override
    public int getMaxTextSizeInDp()
    {
        return MAX_CHARACTER_TEXT_SIZE_IN_DP;
    }

    @Override
    public int getMinTextSizeInDp()
    {
        return MIN_CHARACTER_TEXT_SIZE_IN_DP;
    }

    @Override
    public boolean parseTemplateConfiguration() throws JSONException
    {
        boolean parentResult = super.parseTemplateConfiguration();
        if (!parentResult) return false;

        JSONObject json = templateConfiguration;

        // Type and font change only when the key is present; the wrap-content layout below is
        // applied either way.
        if (json.has("characterLayerType"))
        {
            characterLayerType = CharacterLayerType.from(json.getString("characterLayerType"));
            customFont = CustomFontManager.getRepository(context, characterLayerType.getCustomFontLanguage()).getFont();
        }

        elementViewLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        elementViewLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getElementView().setLayoutParams(elementViewLayoutParams);

        return true;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException
    {
        final JSONObject jsonObject = super.toJsonObject();
        // The enum itself is stored. Its toString gives the uppercase name, which from() accepts
        // when the value is read back as a string.
        jsonObject.put("characterLayerType", characterLayerType);

        return jsonObject;
    }

    public enum CharacterLayerType
    {
        EMOTICON,
        MEME,
        VALENTINE,
        ANIMAL,
        ARROW,
        BUBBLE,
        GENERAL,
        HUMAN,
        SIGN;

        /**
         * Matching is case-insensitive because the input is uppercased first. An unrecognised name
         * returns null, and a null name throws on toUpperCase.
         */
        public static CharacterLayerType from(String langName)
        {
            langName = langName.toUpperCase();

            switch (langName)
            {
                default: return null;
                case "EMOTICON": return CharacterLayerType.EMOTICON;
                case "MEME": return CharacterLayerType.MEME;
                case "VALENTINE": return CharacterLayerType.VALENTINE;
                case "ANIMAL": return CharacterLayerType.ANIMAL;
                case "ARROW": return CharacterLayerType.ARROW;
                case "BUBBLE": return CharacterLayerType.BUBBLE;
                case "GENERAL": return CharacterLayerType.GENERAL;
                case "HUMAN": return CharacterLayerType.HUMAN;
                case "SIGN": return CharacterLayerType.SIGN;
            }
        }

        /**
         * Lowercase form of the name, for example ARROW gives arrow, while toString keeps the
         * uppercase form.
         */
        public String getLangName()
        {
            return name().toLowerCase();
        }

        @Override
        public String toString()
        {
            return name().toUpperCase();
        }

        public CustomFontLanguage getCustomFontLanguage()
        {
            // Each of the nine constants maps to the CustomFontLanguage of the same name. The
            // final null is returned only for a constant that has no case.
            switch (this)
            {
                case EMOTICON: return CustomFontLanguage.EMOTICON;
                case MEME: return CustomFontLanguage.MEME;
                case VALENTINE: return CustomFontLanguage.VALENTINE;
                case ANIMAL: return CustomFontLanguage.ANIMAL;
                case ARROW: return CustomFontLanguage.ARROW;
                case BUBBLE: return CustomFontLanguage.BUBBLE;
                case GENERAL: return CustomFontLanguage.GENERAL;
                case HUMAN: return CustomFontLanguage.HUMAN;
                case SIGN: return CustomFontLanguage.SIGN;

            }

            return null;
        }
    }
}
