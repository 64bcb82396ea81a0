/*
 * Stand-in for the update checker's answer (see c.a.a.a.a_2): the latest version on the store.
 */
package c.a.a.a.j;

public class b_2 {
    public final String latestVersion;

    public b_2(String latestVersion) {
        this.latestVersion = latestVersion;
    }
}
