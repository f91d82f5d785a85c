/*
 * Positions a barrier from the widgets it references. d() links node h, in both directions, with
 * the matching side node of each referenced widget, and with both of the barrier's own nodes on
 * that axis. a() then reads g from each node in h.l and sets h to the smallest or the largest of
 * them, plus A1(). e() writes h.g back to the barrier widget. d() and e() do nothing when b_3 is
 * not a Barrier.
 */
package unnamed;

class BarrierWidgetRun extends WidgetRun {
    public BarrierWidgetRun(ConstraintWidget widget) {
        super(widget);
    }

    /**
     * Adds node to h.k and h to node.l. This is the reverse of the per-widget links made in d(),
     * which add h to target.k and target to h.l.
     */
    private void connect(DependencyNode node) {
        h.k.add(node);
        node.l.add(h);

    }

    @Override
    void d() {
        if (b_3 instanceof Barrier) {
            h.b = true;
            Barrier barrier = (Barrier) b_3;
            int orientation = barrier.z1();
            boolean allowsGoneWidget = barrier.y1();

            // 0 = left, 1 = right, 2 = top, 3 = bottom
            switch (orientation) {
                case 0:
                    h.e = DependencyNode.Type.LEFT;
                    for (int i = 0; i < barrier.W0; i++) {
                        ConstraintWidget widget = barrier.V0[i];
                        // A widget whose X() returns 8 is skipped unless y1() is true.
                        if (allowsGoneWidget  || widget.X() != 8) {
                            DependencyNode target = widget.f.h;
                            target.k.add(this.h);
                            this.h.l.add(target);
                        }
                    }
                    // Orientations 0 and 1 link the barrier's own f.h and f.i. Orientations 2 and
                    // 3 use g.h and g.i.
                    connect(this.b_3.f.h);
                    connect(this.b_3.f.i);
                    break;
                case 1:
                    h.e = DependencyNode.Type.RIGHT;
                    for (int i = 0; i < barrier.W0; i++) {
                        ConstraintWidget widget = barrier.V0[i];
                        if (allowsGoneWidget  || widget.X() != 8) {
                            DependencyNode target = widget.f.i;
                            target.k.add(this.h);
                            this.h.l.add(target);
                        }
                    }
                    connect(this.b_3.f.h);
                    connect(this.b_3.f.i);
                    break;
                case 2:
                    h.e = DependencyNode.Type.TOP;
                    for (int i = 0; i < barrier.W0; i++) {
                        ConstraintWidget widget = barrier.V0[i];
                        if (allowsGoneWidget  || widget.X() != 8) {
                            DependencyNode target = widget.g.h;
                            target.k.add(this.h);
                            this.h.l.add(target);
                        }
                    }
                    connect(this.b_3.g.h);
                    connect(this.b_3.g.i);
                    break;
                case 3:
                    h.e = DependencyNode.Type.BOTTOM;
                    for (int i = 0; i < barrier.W0; i++) {
                        ConstraintWidget widget = barrier.V0[i];
                        if (allowsGoneWidget  || widget.X() != 8) {
                            DependencyNode target = widget.g.i;
                            target.k.add(this.h);
                            this.h.l.add(target);
                        }
                    }
                    connect(this.b_3.g.h);
                    connect(this.b_3.g.i);
                    break;
            }
        }
    }

    @Override
    public void a(Dependency dependency) {
        // Casts without checking. If b_3 is not a Barrier, this throws ClassCastException.
        Barrier barrier = (Barrier) b_3;
        int orientation = barrier.z1();
        // min starts at -1 as an unset marker and max starts at 0. With g values 10, 30 and 20 and
        // A1() of 5, orientation 0 or 2 gives 15 and any other orientation gives 35. With no
        // linked nodes, the result is -1 plus A1(), or A1() alone.
        int min = -1;
        int max = 0;
        for (DependencyNode dependencyNode : this.h.l) {
            int value = dependencyNode.g;
            if (min == -1 || value < min) {
                min = value;
            }
            if (max < value) {
                max = value;
            }
        }
        switch (orientation) {
            case 0:
            case 2:
                this.h.d(min + barrier.A1());
                break;
            default:
                this.h.d(max + barrier.A1());
                break;
        }
    }

    @Override
    boolean m() {
        return false;
    }

    @Override
    void f() {
        c = null;
        h.c();
    }

    @Override
    public void e() {
        // Orientations 0 and 1 (left, right, per the note in d()) pass h.g to q1(), and every
        // other orientation passes it to r1().
        ConstraintWidget parent = b_3;
        if (parent instanceof Barrier) {
            Barrier barrier = (Barrier) b_3;
            int orientation = barrier.z1();
            switch (orientation) {
                case 0:
                case 1:
                    b_3.q1(h.g);
                    break;
                default:
                    b_3.r1(h.g);
                    break;
            }
        }
    }

}
