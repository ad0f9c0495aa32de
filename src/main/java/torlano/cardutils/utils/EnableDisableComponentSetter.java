/*
 * Recurses depth first: a child that is a Container gets the same call, which sets its own flag
 * and then its children's. Any other component is simply set. Swing components extend Container,
 * so they take the recursive path.
 */
package torlano.cardutils.utils;

import java.awt.Component;
import java.awt.Container;

/** Enables or disables a container and every component inside it. */
public class EnableDisableComponentSetter {

    public static void setEnableContainer(Container container, boolean isEnabled) {
        container.setEnabled(isEnabled);
        for (Component component : container.getComponents()) {
            if (component instanceof Container inner) {
                setEnableContainer(inner, isEnabled);
            } else {
                component.setEnabled(isEnabled);
            }
        }
    }
}
