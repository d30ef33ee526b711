/*
 * Adds a barrier widget to a linear constraint system, constraining one chosen side of the barrier
 * against the same side of each of its child widgets. addToSolver first binds solver variables to
 * the barrier's four anchors. It then scans the children to pick a strength and links each
 * included child's matching anchor to the barrier's anchor with the combined margin. Last, it ties
 * the barrier's own anchors to its parent. barrierType, allowsGoneWidgets and margin must be set
 * before addToSolver runs, because every pass reads them.
 */
package bravatix;

import app.join.ExtractorLoader;
import app.text.StringUtils;

import strings.StringBuilders;

public final class BarrierHelper extends ConflictGroup {
    /**
     * Index into anchors naming the side: 0 left, 1 right, 2 top, 3 bottom. Any other value gives
     * the anchors solver variables and adds no constraints.
     */
    public int barrierType = 0;
    /**
     * When true, every child up to widgetCount takes part; when false, only children whose
     * allowsSolving returns true do.
     */
    public boolean allowsGoneWidgets = true;
    public int margin = 0;

    @Override
    public boolean allowsSolving() {
        return true;
    }

    @Override
    public void addToSolver(solver.LinearSystem linearSystem) {
        Anchor[] anchors = this.anchors;

        // The array is filled so barrierType indexes it directly, with right in slot 1 and top in
        // slot 2.
        anchors[0] = this.left;
        anchors[2] = this.top;
        anchors[1] = this.right;
        anchors[3] = this.bottom;
        // The anchor variables are created before the type check, so even an invalid barrierType
        // registers all four.
        for (int i = 0; i < anchors.length; i++) {
            Anchor anchor = anchors[i];
            anchor.variable = linearSystem.j(anchor);
        }
        int type = this.barrierType;
        if (type < 0 || type >= 4) {
            return;
        }
        Anchor barrierAnchor = anchors[type];
        int index = 0;
        boolean hasMatchConstraint = false;
        // Stops at the first included child that stretches (MATCH_CONSTRAINT) along the barrier's
        // axis with both anchors on that axis connected: types 0 and 1 check dimension 0 with left
        // and right, types 2 and 3 check dimension 1 with top and bottom.
        while (true) {
            if (index >= this.widgetCount) {
                break;
            }
            Widget widget = this.widgets[index];
            if (this.allowsGoneWidgets || widget.allowsSolving()) {
                int currentType = this.barrierType;
                if (((currentType == 0 || currentType == 1) && widget.dimensionBehaviour[0] == Widget.DimensionBehaviour.MATCH_CONSTRAINT && widget.left.target != null && widget.right.target != null) || ((currentType == 2 || currentType == 3) && widget.dimensionBehaviour[1] == Widget.DimensionBehaviour.MATCH_CONSTRAINT && widget.top.target != null && widget.bottom.target != null)) {
                    hasMatchConstraint = true;
                    break;
                }
            }
            index++;
        }
        boolean horizontalLinked = this.left.hasDependents() || this.right.hasDependents();
        boolean verticalLinked = this.top.hasDependents() || this.bottom.hasDependents();
        // A stronger strength applies when no child matches constraints and the barrier's axis has dependents
        int strength = 4;
        if (!hasMatchConstraint && ((this.barrierType == 0 && horizontalLinked) || (this.barrierType == 2 && verticalLinked) || ((this.barrierType == 1 && horizontalLinked) || (this.barrierType == 3 && verticalLinked)))) {
            strength = 5;
        }
        for (int i = 0; i < this.widgetCount; i++) {
            Widget child = this.widgets[i];
            if (this.allowsGoneWidgets || child.allowsSolving()) {
                solver.SolverVariable variable = linearSystem.j(child.anchors[this.barrierType]);
                int childType = this.barrierType;
                Anchor[] childAnchors = child.anchors;
                childAnchors[childType].variable = variable;
                Anchor childAnchor = childAnchors[childType];
                Anchor target = childAnchor.target;
                int childMargin = 0;
                // The child's own margin counts only when its anchor targets this barrier.
                if (target != null && target.owner == this) {
                    childMargin = childAnchor.margin;
                }
                // Right and bottom barriers build the row from the sum of the margins, left and
                // top barriers from the difference: with margin 8 and a child margin of 3, the
                // offsets are 11 and 5.
                if (childType != 0 && childType != 2) {
                    solver.SolverVariable solverVariable = barrierAnchor.variable;
                    int offset = this.margin + childMargin;
                    solver.ArrayRow row = linearSystem.k();
                    solver.SolverVariable slack = linearSystem.l();
                    slack.d = 0;
                    row.c(solverVariable, variable, slack, offset);
                    linearSystem.c(row);
                } else {
                    solver.SolverVariable solverVariable2 = barrierAnchor.variable;
                    int offset = this.margin - childMargin;
                    solver.ArrayRow row = linearSystem.k();
                    solver.SolverVariable slack = linearSystem.l();
                    slack.d = 0;
                    row.d(solverVariable2, variable, slack, offset);
                    linearSystem.c(row);
                }
                // For every side, the second link gets the summed margin at the strength chosen
                // above.
                linearSystem.e(barrierAnchor.variable, variable, (childMargin + this.margin), strength);
            }
        }
        // Each side joins the barrier's two anchors on its axis at strength 8. It then links the
        // left or top anchor to both parent edges on that axis at strengths 4 and 0, with sides 1
        // and 3 reversing the order used by sides 0 and 2.
        int side = this.barrierType;
        if (side == 0) {
            linearSystem.e(this.right.variable, this.left.variable, 0, 8);
            linearSystem.e(this.left.variable, parent.right.variable, 0, 4);
            linearSystem.e(this.left.variable, parent.left.variable, 0, 0);
        } else if (side == 1) {
            linearSystem.e(this.left.variable, this.right.variable, 0, 8);
            linearSystem.e(this.left.variable, parent.left.variable, 0, 4);
            linearSystem.e(this.left.variable, parent.right.variable, 0, 0);
        } else if (side == 2) {
            linearSystem.e(this.bottom.variable, this.top.variable, 0, 8);
            linearSystem.e(this.top.variable, parent.bottom.variable, 0, 4);
            linearSystem.e(this.top.variable, parent.top.variable, 0, 0);
        } else if (side == 3) {
            linearSystem.e(this.top.variable, this.bottom.variable, 0, 8);
            linearSystem.e(this.top.variable, parent.top.variable, 0, 4);
            linearSystem.e(this.top.variable, parent.bottom.variable, 0, 0);
        }
    }

    @Override
    public String toString() {
        // Builds the label from the barrier's debug name, followed by its children's debug names
        // in braces, separated by ", ".
        String concat = StringUtils.concat(new StringBuilder("[Barrier] "), this.debugName, " {");
        for (int i = 0; i < this.widgetCount; i++) {
            Widget widget = this.widgets[i];
            if (i > 0) {
                concat = ExtractorLoader.concat(concat, ", ");
            }
            concat = StringBuilders.newBuilder(concat).append(widget.debugName).toString();
        }
        return ExtractorLoader.concat(concat, "}");
    }
}
