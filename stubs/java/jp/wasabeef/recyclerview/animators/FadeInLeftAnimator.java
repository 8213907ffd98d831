// Stand-in for recyclerview-animators' FadeInLeftAnimator: the support library's DefaultItemAnimator (items fade;
// they do not slide in from the left).
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.DefaultItemAnimator;

public class FadeInLeftAnimator extends DefaultItemAnimator {
}
