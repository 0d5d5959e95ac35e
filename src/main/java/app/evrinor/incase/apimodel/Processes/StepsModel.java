/*
 * Turns Step nodes that are linked by child ids into a flat list of ProcessElement rows with
 * connector arrows, starting from the step whose id is startStep. getProcessFlowChartList walks
 * the graph and places each visited step by removing it from remainingStepsList, grouping steps
 * into single, double or one-sided rows. getProcessList then puts an arrow between each adjacent
 * pair of rows. The branch state lives in fields (two child ids and the left, right and split
 * flags), which checkAndAddChildren, runThroughDoubleProcess and the main loop read and update in
 * turn.
 */
package app.evrinor.incase.apimodel.Processes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// TODO this class should handle the logic for identifying the processMapItems
public class StepsModel {
    /**
     * A step with two children whose ids are equal is handled like a step with one child.
     */
    private static final int ONE_CHILD = 1;
    private static final int TWO_CHILD = 2;

    /**
     * Same reference as the constructor argument and only read, by findInAllSteps, so the walk can
     * resolve a step that has already been placed.
     */
    private List<Step> processStepList;

    /**
     * Steps not yet placed in a row; findStep removes each step it places, except that it never
     * removes the last remaining step.
     */
    private List<Step> remainingStepsList;


    private String startStep;

    private Step currentStep;

    /**
     * Ids of the branch heads. They persist across iterations, so a deferred branch keeps its id
     * while the walk follows the other side.
     */
    private String childLeftOrSingleItem;
    private String childRightItem;

    /**
     * flagLeft means the left branch is deferred and the walk follows the right child, and
     * flagRight means the reverse; flagSplit marks that the walk is inside a split;
     * isLastElementDouble records whether runThroughDoubleProcess produced the last row.
     */
    private boolean flagLeft = false;
    private boolean flagRight = false;
    private boolean flagSplit = false;
    private boolean isLastElementDouble = false;

    public StepsModel(final List<Step> stepList, final String startStep) {
        this.startStep = startStep;
        processStepList = stepList;
        remainingStepsList = new ArrayList<>(stepList);
    }

    /**
     * The first row goes in unchanged; for each adjacent pair of rows, the two types choose an
     * arrow, which is added and followed by the later row. Example: rows SINGLE, DOUBLE, SINGLE
     * give SINGLE, ARROW_SPLIT, DOUBLE, ARROW_DOUBLE, SINGLE. Nothing restores remainingStepsList
     * or the flags, so a second call on the same instance starts from the state the first call
     * left.
     */
    public List<ProcessElement> getProcessList() {
        final List<ProcessElement> processFlowChartList = getProcessFlowChartList();
        final List<ProcessElement> processList = new ArrayList<>();
        if (processFlowChartList != null) {
            processList.add(processFlowChartList.get(0));
            for (int i = 0; i < processFlowChartList.size() - 1; i++) {
                // && binds tighter than ||, so each condition lists exact (earlier, later) type
                // pairs. A pair that no condition matches, such as ITEM_LEFT_LINE_RIGHT then
                // ITEM_DOUBLE, adds neither an arrow nor the later row.
                if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_SINGLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_SINGLE) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_SINGLE));
                    processList.add(processFlowChartList.get(i + 1));
                } else if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_SINGLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_DOUBLE) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_SPLIT));
                    processList.add(processFlowChartList.get(i + 1));
                } else if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_SINGLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_LEFT_LINE_RIGHT || processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_DOUBLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_LEFT_LINE_RIGHT) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_LEFT_LINE_RIGHT));
                    processList.add(processFlowChartList.get(i + 1));
                } else if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_SINGLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_RIGHT_LINE_LEFT || processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_DOUBLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_RIGHT_LINE_LEFT) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_RIGHT_LINE_LEFT));
                    processList.add(processFlowChartList.get(i + 1));
                } else if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_DOUBLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_SINGLE ||
                        processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_DOUBLE && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_DOUBLE) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_DOUBLE));
                    processList.add(processFlowChartList.get(i + 1));
                } else if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_LEFT_LINE_RIGHT && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_SINGLE || processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_RIGHT_LINE_LEFT && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_SINGLE) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_DOUBLE));
                    processList.add(processFlowChartList.get(i + 1));
                } else if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_LEFT_LINE_RIGHT && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_LEFT_LINE_RIGHT) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_LEFT_LINE_RIGHT));
                    processList.add(processFlowChartList.get(i + 1));
                } else if (processFlowChartList.get(i).getProcessItemType() == ProcessItemType.ITEM_RIGHT_LINE_LEFT && processFlowChartList.get(i + 1).getProcessItemType() == ProcessItemType.ITEM_RIGHT_LINE_LEFT) {
                    processList.add(new ProcessElement(null, ProcessItemType.ARROW_RIGHT_LINE_LEFT));
                    processList.add(processFlowChartList.get(i + 1));
                }
            }
        }
        return processList;
    }

    /**
     * Each loop iteration appends exactly one row until the exit test holds. Trace for a start
     * step A with children B and C, where both B and C have child D: rows SINGLE(A), DOUBLE(B, C),
     * SINGLE(D); then D has no children and is the only step left, so the loop stops.
     */
    private List<ProcessElement> getProcessFlowChartList() {
        final List<ProcessElement> processFlowChartList = new ArrayList<>();
        int remainingStepsCount = remainingStepsList.size();
        // The start step is removed from remainingStepsList, or the last remaining step is removed
        // if no step has that id.
        currentStep = findStep(startStep);
        processFlowChartList.add(new ProcessElement(Arrays.asList(currentStep), ProcessItemType.ITEM_SINGLE));
        resetAllFlags();
        while (true) {
            final int childrenCount = checkAndAddChildren(currentStep);
            // This is the only exit: the current step has no children and one step is still
            // unplaced. If the previous row came from a split, that leftover step is appended as a
            // closing single row.
            if (childrenCount == 0 && remainingStepsList.size() == 1) {
                if (isLastElementDouble) {
                    processFlowChartList.add(new ProcessElement(Arrays.asList(remainingStepsList.get(0)), ProcessItemType.ITEM_SINGLE));
                    resetAllFlags();
                }
                break;
            }
            // Outside a split, one child or two equal ids always add a single row. Inside a split,
            // a single row is added only once both branch ids agree, which is where the branches
            // meet.
            if (childrenCount == ONE_CHILD || (childrenCount == TWO_CHILD && isLeftAndRightChildTheSame())) {
                if (!flagSplit || (flagSplit && isLeftAndRightChildTheSame())) {
                    processFlowChartList.add(new ProcessElement(Arrays.asList(findStep(childLeftOrSingleItem)), ProcessItemType.ITEM_SINGLE));
                    resetAllFlags();

                    // flagLeft was just cleared, so this follows childLeftOrSingleItem, resolved
                    // in the full list because findStep has already removed it from the remaining
                    // one.
                    currentStep = getCurrentStep(flagLeft);
                    isLastElementDouble = false;
                } else {
                    runThroughDoubleProcess(processFlowChartList);
                    isLastElementDouble = true;
                }
            } else {
                // Also reached with zero children while more than one step is unplaced.
                runThroughDoubleProcess(processFlowChartList);
                isLastElementDouble = true;
            }
        }
        return processFlowChartList;
    }

    /**
     * Adds one row for a branching point and moves currentStep to the branch that the walk follows
     * next.
     */
    private void runThroughDoubleProcess(final List<ProcessElement> processElementsList) {
        List<Step> doubleSideSteps = new ArrayList<>();
        flagSplit = true;
        // The right branch is deferred, so only the left child is placed and the walk keeps to the
        // left side.
        if (flagRight) {
            doubleSideSteps.add(findStep(childLeftOrSingleItem));
            flagLeft = false;
            processElementsList.add(new ProcessElement(doubleSideSteps, ProcessItemType.ITEM_LEFT_LINE_RIGHT));

            currentStep = getCurrentStep(flagLeft);
        } else if (flagLeft) {
            doubleSideSteps.add(findStep(childRightItem));
            flagRight = false;
            processElementsList.add(new ProcessElement(doubleSideSteps, ProcessItemType.ITEM_RIGHT_LINE_LEFT));

            currentStep = getCurrentStep(flagLeft);
        } else {
            // At a fresh split, a child that some unplaced step still lists as a child is left out
            // of this row. If neither child is listed, both go into one ITEM_DOUBLE row and the
            // walk follows the left child.
            if (isChildExistingInRemainingElementsChild(childLeftOrSingleItem)) {
                doubleSideSteps.add(findStep(childRightItem));
                flagLeft = true;
                flagRight = false;
                processElementsList.add(new ProcessElement(doubleSideSteps, ProcessItemType.ITEM_RIGHT_LINE_LEFT));

                currentStep = getCurrentStep(flagLeft);
            } else if (isChildExistingInRemainingElementsChild(childRightItem)) {
                doubleSideSteps.add(findStep(childLeftOrSingleItem));
                flagRight = true;
                processElementsList.add(new ProcessElement(doubleSideSteps, ProcessItemType.ITEM_LEFT_LINE_RIGHT));

                currentStep = getCurrentStep(false);
            } else {
                doubleSideSteps.add(findStep(childLeftOrSingleItem));
                doubleSideSteps.add(findStep(childRightItem));
                flagRight = false;
                processElementsList.add(new ProcessElement(doubleSideSteps, ProcessItemType.ITEM_DOUBLE));

                // Takes the right step's first child so the right branch continues. It is skipped
                // if that step has no children.
                final Step rightStep = doubleSideSteps.get(1);
                if (rightStep != null && rightStep.getChildren() != null && !rightStep.getChildren().isEmpty()) {
                    childRightItem = rightStep.getChildren().get(0);
                }

                currentStep = getCurrentStep(flagLeft);
            }
        }
    }

    /**
     * Removes and returns the step with the given id. If no step matches, it takes the last
     * remaining step instead: for [A, B, C] and id X, position reaches 3, drops to 2, and C is
     * removed and returned. When one step is left, that step is returned whatever the id and stays
     * in the list; when none is left, the result is null.
     */
    private Step findStep(final String childId) {
        if (remainingStepsList.size() > 0) {
            int position = 0;
            Step step = remainingStepsList.get(0);
            if (remainingStepsList.size() > 1) {
                while (position < remainingStepsList.size()){
                    if (!remainingStepsList.get(position).getId().equals(childId)) {
                        position++;
                    } else {
                        break;
                    }
                }
                if (remainingStepsList.size() == position) {
                    position -= 1;
                }
                step = remainingStepsList.get(position);
                remainingStepsList.remove(position);
            }
            return step;
        }
        return null;
    }

    private void resetAllFlags() {
        flagLeft = false;
        flagRight = false;
        flagSplit = false;
    }

    /**
     * Returns the full child count, so a null step or no children gives 0, but reads only the
     * first two ids. The second id becomes childRightItem. The first id also goes to
     * childRightItem while the left branch is deferred, and otherwise to childLeftOrSingleItem.
     * Example: children [B, C] with flagLeft false set left to B and right to C; with flagLeft
     * true, only right is set, to B.
     */
    private int checkAndAddChildren(final Step step) {
        int count = 0;
        if (step != null && step.getChildren() != null && step.getChildren().size() > 0) {
            count = step.getChildren().size();

            if (count > 1) {
                childRightItem = step.getChildren().get(1);
            }

            if (count > 0) {
                if (flagLeft) {
                    childRightItem = step.getChildren().get(0);
                } else {
                    childLeftOrSingleItem = step.getChildren().get(0);
                }
            }
        }
        return count;
    }

    /**
     * childLeftOrSingleItem must be non-null; a null childRightItem simply gives false.
     */
    private boolean isLeftAndRightChildTheSame() {
        return childLeftOrSingleItem.equals(childRightItem) ? true : false;
    }

    /**
     * Resolves the chosen branch id against the full list, so this lookup does not consume
     * remainingStepsList.
     */
    private Step getCurrentStep(final boolean isRightChild) {
        String childId = isRightChild ? childRightItem : childLeftOrSingleItem;
        return findInAllSteps(childId);
    }

    /**
     * Linear search over processStepList. The local currentStep shadows the field, so this method
     * leaves the field unchanged.
     */
    private Step findInAllSteps(final String childId) {
        Step currentStep = null;
        int position = 0;
        while (position < processStepList.size() ){
             if (!processStepList.get(position).getId().equals(childId)) {
                 position++;
             } else {
                 break;
             }
        }
        try {
            currentStep = processStepList.get(position);
        } catch (Exception e) {
            // no step with that id: leave the result null
        }
        return currentStep;
    }

    /**
     * True when any unplaced step lists the id among its children.
     */
    private boolean isChildExistingInRemainingElementsChild(final String child) {
        for(Step step : remainingStepsList) {
            if(step.getChildren() != null && step.getChildren().contains(child)) {
                return true;
            }
        }
        return false;
    }

}
