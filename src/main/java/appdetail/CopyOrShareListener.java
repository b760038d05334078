/*
 * Copies a text to the clipboard or shares it through the system chooser. The constructor that
 * builds the listener picks the action: the fragment constructor sets kind 0 (copy) and the
 * Context constructor sets kind 1 (share).
 */
package appdetail;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renvelia.android.ui.appdetail.ApplicationDetailFragment;

public final class CopyOrShareListener implements View.OnClickListener {

  // 0 copies the text to the clipboard, 1 shares it
  public final int kind;
  /**
   * Holds a fragment for kind 0 and a Context for kind 1, and onClick casts it to match.
   */
  public final Object owner;
  public final String text;

  public CopyOrShareListener(ApplicationDetailFragment owner, String text) {
    kind = 0;
    this.owner = owner;
    this.text = text;
  }

  public CopyOrShareListener(String text, Context owner) {
    kind = 1;
    this.text = text;
    this.owner = owner;
  }

  @Override public final void onClick(View view) {
    switch (kind) {
      case 0: {
        Fragment fragment = (ApplicationDetailFragment) owner;
        ((ClipboardManager) fragment.requireActivity().getSystemService(Context.CLIPBOARD_SERVICE))
            .setPrimaryClip(ClipData.newPlainText("Appscan", text));
        return;
      }
      default: {
        Context context = (Context) owner;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null chooser title leaves the system's default title in place.
        context.startActivity(Intent.createChooser(intent, null));
        return;
      }
    }
  }
}
