/*
 * Stand-in for the neumorphism library's button, which no registry here serves: a plain Button.
 */
package soup.neumorphism;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class NeumorphButton extends Button {

    public NeumorphButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
