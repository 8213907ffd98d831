// Stand-in for recyclerview-animators' ScaleInAnimator: the support library's DefaultItemAnimator (items fade;
// they do not scale in).
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class ScaleInAnimator extends DefaultItemAnimator {
}
