// Stand-in for the Presage SDK class io.presage.Presage, named only to detect that SDK; the host app supplies the real one.
package io.presage;

public class Presage {
}
