/*
 * One row of the laid-out flow: the steps shown in it and its ProcessItemType. StepsModel builds
 * step rows holding one or two steps and arrow rows with a null step list. Only the type has a
 * setter.
 */
package app.evrinor.incase.apimodel.Processes;

import java.util.List;

public class ProcessElement {
    List<Step> processSteps;
    ProcessItemType processItemType;

    public ProcessElement(List<Step> processSteps, final ProcessItemType processItemType) {
        this.processSteps = processSteps;
        this.processItemType = processItemType;
    }

    public List<Step> getProcessSteps() {
        return processSteps;
    }

    public ProcessItemType getProcessItemType() {
        return processItemType;
    }

    public void setProcessItemType(final ProcessItemType processItemType) {
        this.processItemType = processItemType;
    }
}
