/*
 * visit hands this object to a VisitorInterface, whose moo prints a fixed word. clientCode uses
 * Visitor2, so it prints Moo.
 */
package app.evrinor.incase;

public class Visited {

    public Visited() {
    }

    /**
     * The visitor argument is ignored.
     */
    public Visited(VisitorInterface v) {
    }

    public class Visitor1 implements VisitorInterface {

        @Override
        public void moo(Visited v) {
            System.out.println("Boo");
        }
    }

    public class Visitor2 implements VisitorInterface {

        @Override
        public void moo(Visited v) {
            System.out.println("Moo");
        }
    }

    public void visit(VisitorInterface v) {
        v.moo(this);
    }

    public interface VisitorInterface {
        public void moo(Visited v);
    }

    public void clientCode() {
        // Visitor2 is an inner class, so it is created bound to this instance.
        visit(new Visitor2());
    }
}
