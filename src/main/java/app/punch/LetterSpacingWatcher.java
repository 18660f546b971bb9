/*
 * Gives an EditText the stored letter spacing only while it holds text, and resets the spacing to
 * 0 when the text is null or empty. Only afterTextChanged does any work; the other two callbacks
 * are empty.
 */
package app.punch;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

public final class LetterSpacingWatcher implements TextWatcher {
  public final float spacing;
  public final EditText editText;

  public LetterSpacingWatcher(float f, EditText editText) {
    this.spacing = f;
    this.editText = editText;
  }


  public final void afterTextChanged(Editable editable) {
    float f;
    if (editable == null || editable.length() == 0) {
      f = 0.0f;
    } else {
      f = this.spacing;
    }
    TextView textView = this.editText;
    // The spacing is set only when it differs, so edits that leave the text non-empty do not
    // re-apply the same value.
    if (textView.getLetterSpacing() != f) {
      textView.setLetterSpacing(f);
    }
  }

  public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
  }

  public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
  }
}
