// Stand-in for the OpenDS 2.x interface of this name: a step of a setup run. The callers only pass
// it through.
package org.opends.quicksetup;

public interface ProgressStep {
}
