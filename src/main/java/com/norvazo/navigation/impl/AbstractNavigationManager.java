/*
 * Keeps a stack of navigation commands and swaps their views between two container widgets
 * supplied by a subclass, with optional animated transitions. forward, back and returnToOrForward
 * each take a single-permit semaphore, and retry on the main looper every 50 ms while another
 * switch holds it. switchCommands does the switching: it hides the top command, shows the target,
 * counts prepared transitions and then finishes either at once or after all of them end. Each
 * caller's finished callback updates the stack and releases the permit. forward pushes a command
 * together with its transition, while the root is added with none, so the last transition is the
 * one that led to the current command.
 */
package com.norvazo.navigation.impl;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norvazo.logging.LogFactory;
import com.norvazo.navigation.ContentLayout;
import com.norvazo.navigation.NavigationCommand;
import com.norvazo.navigation.NavigationManager;
import com.norvazo.navigation.NavigationTransition;
import com.norvazo.navigation.Transition;
import com.norvazo.navigation.TransitionListener;
import com.norvazo.view.ProxyView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;

public abstract class AbstractNavigationManager extends ProxyView implements
		NavigationManager {

	/**
	 * Callbacks given to switchCommands: setupAdditionalTransitions runs after the commands have
	 * been hidden and shown but before any transition starts, and finished runs once the switch is
	 * complete, where callers change the stack and release the semaphore.
	 */
	public interface SwitchCommandsListener {
		public void finished();

		public void setupAdditionalTransitions(
				NavigationCommand toHideCommand,
				NavigationCommand toShowCommand, boolean hasShowTransition,
				Transition showTransition, boolean hasHideTransition,
				Transition hideTransition);
	}

	private Handler handler = null;

	/**
	 * Navigation stack; index 0 is the root and the last element is the current command.
	 */
	public ArrayList<NavigationCommand> queue = new ArrayList<NavigationCommand>();
	/**
	 * Holds the transition used to reach each non-root command; back replays the last one with
	 * onBack true.
	 */
	protected ArrayList<NavigationTransition> transitions = new ArrayList<NavigationTransition>();

	protected ContentLayout contentLayout = null;

	/**
	 * Allows one switch at a time; it is taken when a navigation starts and released in the
	 * finished callback, possibly later when an animation ends.
	 */
	protected Semaphore operationSemaphore = new Semaphore(1);

	/**
	 * Lazily builds the ContentLayout adapter that maps show and hide onto the subclass's two
	 * container widgets.
	 */
	public ContentLayout getContentLayout() {
		if (contentLayout == null) {
			contentLayout = new ContentLayout() {

				public void showView(View view) {
					LogFactory.get().i(getClass(), "contentLayout: adding view");
					// Index 0 puts the new view first among the container's children, ahead of any
					// views already there.
					getContentLayoutWidgetForShow().addView(view, 0);
					LogFactory.get()
							.i(getClass(), "contentLayout: view is added");
				}

				public void hideView(View view) {
					LogFactory.get().i(getClass(),
							"contentLayout: removing view");
					getContentLayoutWidgetForHide().removeView(view);
					LogFactory.get().i(getClass(),
							"contentLayout: view is removed");
				}

				public View getViewForHideTransition() {
					return getAnimatedWidgetForHide();
				}

				public View getViewForShowTransition() {
					return getAnimatedWidgetForShow();
				}

				public void prepareViewForHide(View view) {
					// Moves the outgoing view from the show container into the hide container; a
					// view with any other parent is left where it is.
					if (view.getParent() == getContentLayoutWidgetForShow()) {
						getContentLayoutWidgetForShow().removeView(view);
						getContentLayoutWidgetForHide().addView(view);
					}
				}

				public void prepareViewForShow(View view) {
					if (view.getParent() == getContentLayoutWidgetForHide()) {
						getContentLayoutWidgetForHide().removeView(view);
						getContentLayoutWidgetForShow().addView(view);
					}
				}
			};
		}
		return contentLayout;
	}
	
	/**
	 * Pushes the first command and shows it without a transition; no entry is added to
	 * transitions.
	 */
	public void setRootNavigationCommand(NavigationCommand command) {
		queue.add(command);
		command.show(getContentLayout(), null, false, false);
	}
	
	protected abstract ViewGroup getContentLayoutWidgetForShow();

	protected abstract ViewGroup getContentLayoutWidgetForHide();

	protected abstract View getAnimatedWidgetForShow();

	protected abstract View getAnimatedWidgetForHide();

	/**
	 * Throws on an empty queue, so a root command must be set first.
	 */
	public NavigationCommand getCurrentCommand() {
		return queue.get(queue.size() - 1);
	}

	/**
	 * Creates the main-looper handler on first use; the method is synchronized so concurrent
	 * retries share one handler.
	 */
	private synchronized void postDelayed(Runnable runnable, long delayMilliseconds) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.postDelayed(runnable, delayMilliseconds);
	}

	/**
	 * Uses ZeroNavigationTransition both ways, so the switch completes without animation.
	 */
	public void returnToOrForward(final NavigationCommand command, Comparator<NavigationCommand> comparator) {
		returnToOrForward(command, comparator, ZeroNavigationTransition.INSTANCE, ZeroNavigationTransition.INSTANCE);
	}
	
	/**
	 * Searches the stack from the top for a command the comparator treats as equal. A match below
	 * the top is popped back to, a match at the top changes nothing, and with no match the command
	 * is pushed with forwardNavigationTransition, or made the root on an empty stack.
	 */
	public void returnToOrForward(final NavigationCommand command, final Comparator<NavigationCommand> comparator,
			final NavigationTransition returnNavigationTransition, final NavigationTransition forwardNavigationTransition) {
		if (operationSemaphore.tryAcquire()) {
			int index = queue.size() - 1;
			boolean found = false;
			boolean returned = false;
			while (index >= 0) {
				final NavigationCommand c = queue.get(index);
				if (comparator.compare(command, c) == 0) {
					found = true;
					break;
				}
				index--;
			}
			if (found) {
				// Example: with queue [A,B,C,D] and a match at B (index 1), the sublist [B,C,D]
				// shows B, hides D and gives C its additional UI changes; finished then pops D and
				// C, leaving [A,B].
				if (index < queue.size() - 1) {
					returned = true;
					final int foundIndex = index;
					switchCommands(queue.subList(index, queue.size()),
							returnNavigationTransition, true,
							new SwitchCommandsListener() {
								public void setupAdditionalTransitions(
										NavigationCommand toHideCommand,
										NavigationCommand toShowCommand,
										boolean hasShowTransition,
										Transition showTransition,
										boolean hasHideTransition,
										Transition hideTransition) {
									setupAdditionalReturnToTransitions(
											toHideCommand, toShowCommand,
											hasShowTransition, showTransition,
											hasHideTransition, hideTransition);
								}

								public void finished() {
									// The do-while pops at least once, which holds because the
									// match lies below the top; one transition is popped for each
									// command.
									do {
										queue.remove(queue.size() - 1);
										transitions.remove(transitions.size() - 1);
									} while (queue.size() - 1 > foundIndex);
									operationSemaphore.release();
								}
							});
				}
			} else {
				if (queue.isEmpty()) {
					setRootNavigationCommand(command);
					operationSemaphore.release();
					return;
				}
				// internalForward keeps the permit and releases it from its own finished callback.
				internalForward(command, forwardNavigationTransition);
				return;
			}
			// A match at the top means the target is already current, so nothing switched and the
			// permit is released here.
			if (!returned) {
				operationSemaphore.release();
			}
		} else {
			postDelayed(new Runnable() {
				public void run() {
					returnToOrForward(command, comparator, returnNavigationTransition, forwardNavigationTransition);
				}
			}, 50);
		}
	}

	/**
	 * Uses the same top-down comparator search as returnToOrForward but leaves the stack
	 * unchanged.
	 */
	public boolean contains(NavigationCommand command, Comparator<NavigationCommand> comparator) {
		int index = queue.size() - 1;
		boolean found = false;
		while (index >= 0) {
			final NavigationCommand c = queue.get(index);
			if (comparator.compare(command, c) == 0) {
				found = true;
				break;
			}
			index--;
		}
		return found;
	}

	protected void setupAdditionalReturnToTransitions(
			NavigationCommand toHideCommand, NavigationCommand toShowCommand,
			boolean hasShowTransition, Transition showTransition,
			boolean hasHideTransition, Transition hideTransition) {
		// do nothing
	}

	/**
	 * Does nothing with fewer than two commands, so the root is never popped. It reuses the
	 * transition that brought in the current command, run with onBack true.
	 */
	public void back() {
		if (queue.size() > 1) {
			if (!operationSemaphore.tryAcquire()) {
				postDelayed(new Runnable() {
					public void run() {
						back();
					}
				}, 50);
				LogFactory.get().i(getClass(),
						"back: busy... will try again in 50ms");
				return;
			}
			LogFactory.get().i(getClass(), "back: semaphore acquire");
			final NavigationCommand toShowCommand = getPreviousCommand();
			final NavigationCommand currentCommand = getCurrentCommand();
			switchCommands(toShowCommand, currentCommand,
					transitions.get(transitions.size() - 1), true,
					new SwitchCommandsListener() {
						public void setupAdditionalTransitions(
								NavigationCommand toHideCommand,
								NavigationCommand toShowCommand,
								boolean hasShowTransition,
								Transition showTransition,
								boolean hasHideTransition,
								Transition hideTransition) {
							setupAdditionalBackTransitions(toHideCommand,
									toShowCommand, hasShowTransition,
									showTransition, hasHideTransition,
									hideTransition);
						}

						public void finished() {
							queue.remove(queue.size() - 1);
							transitions.remove(transitions.size() - 1);
							operationSemaphore.release();
						}

					});
		}
	}

	/**
	 * Wraps the two commands as [show, hide] so the list form treats them as first and last.
	 */
	private void switchCommands(NavigationCommand toShowCommand,
			NavigationCommand toHideCommand,
			NavigationTransition navigationTransition, boolean onBack,
			SwitchCommandsListener switchCommandsListener) {
		List<NavigationCommand> commands = new ArrayList<NavigationCommand>();
		commands.add(toShowCommand);
		commands.add(toHideCommand);
		switchCommands(commands, navigationTransition, onBack,
				switchCommandsListener);
	}

	/**
	 * commands.get(0) is shown and the last element hidden; commands in between are neither shown
	 * nor hidden and only get their additional UI changes, from the top down.
	 */
	private void switchCommands(List<NavigationCommand> commands,
			NavigationTransition navigationTransition, boolean onBack,
			SwitchCommandsListener switchCommandsListener) {
		NavigationCommand toShowCommand = commands.get(0);
		NavigationCommand toHideCommand = commands.get(commands.size() - 1);
		Transition showTransition = navigationTransition
				.getShowTransition(onBack);
		boolean hasShowTransition = navigationTransition
				.hasShowTransition(onBack);
		if (showTransition == null) {
			hasShowTransition = false;
		}

		Transition hideTransition = navigationTransition
				.getHideTransition(onBack);
		boolean hasHideTransition = navigationTransition
				.hasHideTransition(onBack);
		if (hideTransition == null) {
			hasHideTransition = false;
		}

		// Animation is all or nothing: if either side lacks a transition, neither is used, so the
		// outgoing and incoming views switch together.
		if (!hasShowTransition || !hasHideTransition) {
			hasShowTransition = false;
			hasHideTransition = false;
		}

		// Hide runs before show, and a command that defers its view change adds its own end
		// listener here, before the counting listener below.
		toHideCommand
				.hide(getContentLayout(), hideTransition, hasHideTransition, onBack);
		if (commands.size() > 2) {
			for (int i = commands.size() - 2; i >= 1; i--) {
				NavigationCommand command = commands.get(i);
				command.additionalUIChangesForShow(getContentLayout(), onBack);
				command.additionalUIChangesForHide(getContentLayout(), onBack);
			}
		}
		toShowCommand.show(getContentLayout(), showTransition, hasShowTransition,
				onBack);

		switchCommandsListener.setupAdditionalTransitions(toHideCommand, toShowCommand,
				hasShowTransition, showTransition, hasHideTransition,
				hideTransition);

		// Counts the transitions the commands actually prepared; an unprepared transition adds 0
		// and is not waited on.
		int preparedTransitionsCount = 0;

		if (hasHideTransition) {
			preparedTransitionsCount += hideTransition.getPreparedCount();
		}
		if (hasShowTransition) {
			preparedTransitionsCount += showTransition.getPreparedCount();
		}
		// With nothing prepared no end event will come, so finished runs synchronously and the
		// permit is released before this method returns.
		if (preparedTransitionsCount == 0) {
			switchCommandsListener.finished();
			return;
		}

		// Example: if both sides were prepared by AnimationTransitionImpl, the count is 1 + 1 = 2
		// and finished runs after the second animation ends.
		MultiTransitionListener listener = new MultiTransitionListener(preparedTransitionsCount);
		listener.setListener(new TransitionListener() {
			public void finished(Transition animationControl) {
				switchCommandsListener.finished();
			}
		});
		if (hasHideTransition) {
			hideTransition.addListener(listener);
		}
		if (hasShowTransition) {
			showTransition.addListener(listener);
		}

		// Listeners are attached before either transition starts, so their end events reach the
		// counter.
		if (hasHideTransition) {
			hideTransition.startTransition();
		}
		if (hasShowTransition) {
			showTransition.startTransition();
		}
	}

	protected void setupAdditionalBackTransitions(
			NavigationCommand currentCommand, NavigationCommand previousCommand,
			boolean hasShowTransition, Transition showTransition,
			boolean hasHideTransition, Transition hideTransition) {
	}

	/**
	 * Returns the second-to-last entry, which needs at least two commands; back checks this first.
	 */
	protected NavigationCommand getPreviousCommand() {
		return queue.get(queue.size() - 2);
	}

	/**
	 * Pushes command on top after the switch finishes; when busy, retries every 50 ms.
	 */
	public void forward(final NavigationCommand command,
			final NavigationTransition navigationTransition) {
		if (!operationSemaphore.tryAcquire()) {
			postDelayed(new Runnable() {
				public void run() {
					forward(command, navigationTransition);
				}
			}, 50);
			LogFactory.get().i(getClass(),
					"forward: busy... will try again in 50ms");
			return;
		}
		LogFactory.get().i(getClass(), "forward: semaphore acquire");

		internalForward(command, navigationTransition);
	}

	private void internalForward(final NavigationCommand command,
			final NavigationTransition navigationTransition) {
		final NavigationCommand currentCommand = getCurrentCommand();
		switchCommands(command, currentCommand, navigationTransition, false,
				new SwitchCommandsListener() {
					public void setupAdditionalTransitions(
							NavigationCommand toHideCommand,
							NavigationCommand toShowCommand,
							boolean hasShowTransition,
							Transition showTransition,
							boolean hasHideTransition,
							Transition hideTransition) {
						setupAdditionalForwardTransitions(toHideCommand,
								toShowCommand, hasShowTransition,
								showTransition, hasHideTransition,
								hideTransition);
					}

					// The stack and transition list grow only after the switch, so
					// getCurrentCommand still returns the old command while animations run.
					public void finished() {
						queue.add(command);
						transitions.add(navigationTransition);
						operationSemaphore.release();
					}

				});
	}

	protected void setupAdditionalForwardTransitions(
			NavigationCommand currentCommand, NavigationCommand newCommand,
			boolean hasShowTransition, Transition showTransition,
			boolean hasHideTransition, Transition hideTransition) {
	}

	/**
	 * Hides the current view without a transition, lets every command rebuild its view for the new
	 * orientation, then shows the current one again.
	 */
	public void orientationChanged() {
		getCurrentCommand().hide(getContentLayout(), null, false, true);
		for (int i = 0; i < queue.size() - 1; i++) {
			queue.get(i).orientationChanged();
		}
		getCurrentCommand().orientationChanged();
		getCurrentCommand().show(getContentLayout(), null, false, true);
	}

}
