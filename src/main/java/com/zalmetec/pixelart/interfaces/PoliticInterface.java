/*
 * Single-action handler contract. Button.onClick forwards to the given handler's aceptar, and
 * ClickHandler implements it as a no-op.
 */
package com.zalmetec.pixelart.interfaces;

public interface PoliticInterface {
    void aceptar();
    class Button {
        public void onClick(PoliticInterface handler)
        {
            handler.aceptar();
        }
    }

    public static class ClickHandler implements PoliticInterface {
        @Override
        public void aceptar() {

        }
    }


}
