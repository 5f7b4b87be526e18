package com.dralaro.utils.taskpool;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

/** TaskPool as its callers use it: execute again from every OnNext, onSuccess once the queue is empty. */
public class TaskPoolTest {
    private final List<String> log = new ArrayList<>();
    private final List<Step> started = new ArrayList<>();

    /** A task whose answer the test hands in, as an API class does when its response arrives. */
    private class Step extends NetTask {
        final int tag;
        final OnNetRequestListener listener;

        Step(int tag, OnNetRequestListener listener) {
            this.tag = tag;
            this.listener = listener;
        }

        @Override
        public void request() {
            log.add("start " + tag);
            started.add(this);
        }

        void answer() {
            finished();
            listener.OnNext(tag, "data" + tag, 0);
        }
    }

    @Test
    public void runsTasksOneAtATimeInOrderThenReportsSuccess() {
        final TaskPool pool = new TaskPool();
        OnNetRequestListener listener = new OnNetRequestListener() {
            @Override
            public void onSuccess() {
                log.add("success");
            }

            @Override
            public void OnNext(int taskTag, Object data, int total) {
                log.add("next " + data);
                pool.execute(this);
            }

            @Override
            public void onFailed(String msg) {
                log.add("failed");
            }
        };
        pool.addTask(new Step(1, listener));
        pool.addTask(new Step(2, listener));
        assertEquals(2, pool.getTotal());
        pool.execute(listener);
        // a user action adds a task and executes while the first still runs: nothing new starts
        pool.addTask(new Step(3, listener));
        pool.execute(listener);
        assertEquals(1, started.size());

        started.get(0).answer();
        started.get(1).answer();
        started.get(2).answer();
        assertEquals("[start 1, next data1, start 2, next data2, start 3, next data3, success]", log.toString());
        assertEquals(0, pool.getTotal());
    }
}
