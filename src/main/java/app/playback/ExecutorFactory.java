/*
 * Groups small helpers with an executor creator and an invoker. createInstance returns the
 * ScheduledExecutorService held by ExecutorsRegistrar.c. invoke only checks that its argument is a
 * non-null PlayerEventListener.
 */
package app.playback;

import app.events.Dispatcher;
import app.layout.UiNode;
import app.style.Attributes;
import app.ui.Node;
import app.ui.NodeRef;
import app.ui.NodeSetter;
import app.work.Creator;
import app.work.FileNameUtil;

import com.google.firebase.concurrent.ExecutorsRegistrar;

import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorFactory implements Dispatcher.Invoker, Creator {
    /**
     * Adds both ints to the result of j_2.r for the value.
     */
    public static int sizeWithExtra(int value, int first, int second) {
        return com.google.protobuf.j_2.r(value) + first + second;
    }

    /**
     * Applies the update to the node before finish is called, and returns a reference to the other
     * node, not the one updated.
     */
    public static NodeRef updateNode(Node node, Attributes attributes, UiNode.Factory.Update update, Node other) {
        NodeSetter.apply(update, node, attributes);
        node.finish();
        return new NodeRef<>(other);
    }

    /**
     * Joins the five strings in order; a null argument is appended as "null".
     */
    public static String concatFive(String first, String second, String third, String fourth, String fifth) {
        return new StringBuilder(first).append(second).append(third).append(fourth).append(fifth).toString();
    }

    @Override // app.work.Creator
    public final Object createInstance(FileNameUtil type) {
        return (ScheduledExecutorService) ExecutorsRegistrar.c.get();
    }

    @Override // app.events.Dispatcher.Invoker
    public final void invoke(Object obj) {
        ((PlayerEventListener) obj).getClass();
    }
}
