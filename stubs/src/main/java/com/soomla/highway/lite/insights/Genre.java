// Stand-in for SOOMLA Grow (not the real SDK): game genres that pay insights rank.
package com.soomla.highway.lite.insights;

public enum Genre {
    Action, Adventure, Arcade, Board, Card, Casino, Casual, Educational, Family, Music, Puzzle, Racing,
    Role_Playing, Simulation, Sports, Strategy, Trivia, Word
}
