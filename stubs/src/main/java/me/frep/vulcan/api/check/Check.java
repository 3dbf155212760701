// Stand-in for the Vulcan API's check: a name, a one-letter type and a violation level. Not Vulcan's code.
package me.frep.vulcan.api.check;

public class Check {
    private final String name;
    private final char type;
    private final int vl;

    public Check(String name, char type, int vl) {
        this.name = name;
        this.type = type;
        this.vl = vl;
    }

    public String getName() {
        return name;
    }

    public char getType() {
        return type;
    }

    public int getVl() {
        return vl;
    }
}
