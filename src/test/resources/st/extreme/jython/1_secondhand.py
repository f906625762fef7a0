from java.awt import Color
from st.extreme.jython import SecondHand

class RedSecondHand(SecondHand):
    def getColor(self):
        return Color.RED

secondHand = RedSecondHand()
