package de.elreno.shared;

final public class R {
    /**
      * We don't need to instantiate this
      */
    private R() {
    }
}
